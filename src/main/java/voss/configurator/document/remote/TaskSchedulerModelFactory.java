package voss.configurator.document.remote;

import voss.configurator.ui.model.TaskSchedulerModel;

/**
 * 設定サーバの{@link TaskSchedulerModel}を取得する。
 */
public class TaskSchedulerModelFactory {

	/**
	 * @param serverAddress 設定サーバのアドレス
	 * @throws IllegalStateException 取得に失敗した場合 (原因はRMIの例外。サーバ停止時は ConnectException)
	 */
	public static TaskSchedulerModel getTaskSchedulerModel(String serverAddress) {
		return TaskListModelFactory.lookup(serverAddress, TaskSchedulerModel.class);
	}
}
