package voss.configurator.server;

import java.io.IOException;

import org.apache.commons.logging.LogFactory;

import voss.configurator.util.PropertiesFileLoader;

/**
 * 設定サーバの起動クラス。
 * <p>
 * 引数のプロパティファイルをシステムプロパティへ読み込み、設定 datastore.file のデータストアで
 * {@link TaskScheduler} を起動する。RMI への登録は TaskScheduler が行う。起動後は戻り、
 * エクスポートされたリモートオブジェクトが JVM を生かし続ける。
 */
public class Server {

	/** RMI に登録したオブジェクトを保持する。 */
	private static TaskScheduler taskScheduler_;

	/**
	 * @param args args[0] = プロパティファイル (conf/server.properties)
	 */
	public static void main(String[] args) throws IOException {
		// ロガーや TaskScheduler に触れる前にシステムプロパティを設定する
		new PropertiesFileLoader(args[0]).setSystemProperties();
		try {
			taskScheduler_ = new TaskScheduler(System.getProperty("datastore.file"));
		} catch (ServerExitException e) {
			LogFactory.getLog(Server.class).fatal("server exit", e);
			System.err.println(e.getMessage() + " " + e.getCause());
			System.exit(1);
		}
	}
}
