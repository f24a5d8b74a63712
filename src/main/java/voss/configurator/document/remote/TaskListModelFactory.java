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
		try {
			return (TaskListModel) Naming.lookup("//" + serverAddress + "/" + TaskListModel.class.getName());
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		} catch (NotBoundException e) {
			throw new IllegalStateException(e);
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}
}
