/*
 * Turns a check error into a user decision and applies it to the VirtualMachine. Skip returns with
 * no effect, retry only raises the machine's retry flag for the caller to act on, and any other
 * result ends the machine with the error message.
 */
package voss.configurator.server;

import java.rmi.RemoteException;

public class CheckErrorTask {
	private final VirtualMachine vm_;
	private final String errorMessage_;
	private final CheckDefinition checkDefinition_;

	/**
	 * @param vm VirtualMachineオブジェクト
	 * @param definition チェックエラーの定義
	 * @param errorMessage 表示するエラーメッセージ
	 */
	public CheckErrorTask(final VirtualMachine vm, final CheckDefinition definition,
			final String errorMessage) {
		vm_ = vm;
		errorMessage_ = errorMessage;
		checkDefinition_ = definition;
	}

	public void run() {
		final CheckErrorDialog dialog = new CheckErrorDialog(vm_.getTaskAgent(), checkDefinition_, errorMessage_);
		try {
			dialog.showDialog();
		} catch (RemoteException e) {
			// A remote dialog failure is rethrown unchecked because run declares no exceptions.
			throw new RuntimeException(e);
		}
		if (dialog.isSkipSelected() ) {
			// 何もしなくてよい
			return;
		}
		if (dialog.isRetrySelected() ) {
			vm_.setRetry(true);
			return;
		}
		vm_.doErrorExit(errorMessage_);
	}
}
