/*
 * Lazily connects to the log searcher server over RMI and keeps the ISearcher it creates in a
 * static field, so later calls return the same searcher. The registry URL is built from the
 * logsearcher.server.host system property, which must be set before the first call.
 */
package voss.configurator.ui.logsearcher.server;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.NotBoundException;

import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.logsearcher.ILogSearcherServer;
import voss.configurator.logsearcher.ISearcher;

/**
 * サーチャークラスのシングルトンクラス。
 * <p>
 * サーチャークラスの生成、取得を行う。
 */
public class SearcherSingleton {

	/**
	 * サーチャークラス
	 */
	private static ISearcher searcher;
	
	/**
	 * コンストラクタ
	 */
	private SearcherSingleton() {
		searcher = null;
	}
	
	/**
	 * サーチャークラスを取得する。
	 * 
	 * @return サーチャークラス
	 * @throws IntegratedAAAException
	 * @throws IOException
	 */
	public static ISearcher getSearcher() throws IntegratedAAAException, IOException {
		// Only a call that finds no stored searcher does the lookup; if the lookup or creation
		// throws, the field stays null and the next call tries again.
		if(searcher == null) {
			// server に接続
			ILogSearcherServer logSearcherServer;
			
			try {
				logSearcherServer = (ILogSearcherServer)Naming.lookup(
						new StringBuilder()
						.append("rmi://").append(System.getProperty("logsearcher.server.host"))
						.append(":").append(ILogSearcherServer.REGISTRY_PORT)	// RMIポート
						.append("/").append(ILogSearcherServer.NAME)	// サービス名
						.toString()
				);
			} catch (NotBoundException e) {
				throw new IllegalStateException(e);
			}

			// 調査
			try {
				searcher = logSearcherServer.createSearcher();
			} catch(IntegratedAAAException e) {
				throw e;
			}	
		}

		return searcher;
	}	
}
