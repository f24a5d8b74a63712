/*
 * Fetches remote model objects from a server's RMI registry, looking each up by its interface's
 * fully qualified name, and turns every lookup failure into an unchecked exception.
 */
package voss.configurator.document.remote;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import voss.configurator.ui.model.TaskListModel;

/**
 * 設定サーバの{@link TaskListModel}を取得する。
 */
public class TaskListModelFactory {

	/**
	 * @param serverAddress 設定サーバのアドレス
	 * @throws IllegalStateException 取得に失敗した場合 (原因はRMIの例外。サーバ停止時は ConnectException)
	 */
	public static TaskListModel getTaskListModel(String serverAddress) {
		return lookup(serverAddress, TaskListModel.class);
	}

	/**
	 * 設定サーバにインタフェース名で登録されたオブジェクトを取得する。
	 *
	 * @throws IllegalStateException 取得に失敗した場合 (原因はRMIの例外)
	 */
	static <T> T lookup(String serverAddress, Class<T> type) {
		try {
			// The URL has the form //address/name; address host:1099 with TaskListModel becomes
			// //host:1099/voss.configurator.ui.model.TaskListModel. A wrong remote type fails the
			// cast with an unwrapped ClassCastException.
			return type.cast(Naming.lookup("//" + serverAddress + "/" + type.getName()));
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		} catch (NotBoundException e) {
			throw new IllegalStateException(e);
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}
}
