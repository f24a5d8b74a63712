package voss.configurator.server;

import java.rmi.RemoteException;

/**
 * スキップか終了かをユーザに問うエラー処理。リトライはできない。
 */
public class SkipErrorTask {
	private final VirtualMachine vm_;
	private final String errorMessage_;

	/**
	 * @param vm VirtualMachineオブジェクト
	 * @param errorMessage 表示するエラーメッセージ
	 */
	public SkipErrorTask(final VirtualMachine vm, final String errorMessage) {
		vm_ = vm;
		errorMessage_ = errorMessage;
	}

	/**
	 * ユーザが答えるまで待つ。スキップなら何もせず戻り、それ以外はエラー終了する。
	 */
	public void run() {
		final CheckErrorDialog dialog = new CheckErrorDialog(vm_.getTaskAgent(), new SkipCheckDefinition(), errorMessage_);
		try {
			dialog.showDialog();
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
		if (dialog.isSkipSelected()) {
			return;
		}
		vm_.doErrorExit(errorMessage_);
	}

	private static class SkipCheckDefinition implements CheckDefinition {
		public boolean isRetry() {
			return false;
		}

		public boolean isSkip() {
			return true;
		}
	}
}
