/*
 * Specializes CheckErrorTask only by the fixed CheckDefinition it passes: isRetry is always false
 * and isSkip always true.
 */
package voss.configurator.server;

/**
 * スキップか終了かをユーザに問うエラー処理。リトライはできない。
 */
public class SkipErrorTask extends CheckErrorTask {

	/**
	 * @param vm VirtualMachineオブジェクト
	 * @param errorMessage 表示するエラーメッセージ
	 */
	public SkipErrorTask(final VirtualMachine vm, final String errorMessage) {
		super(vm, new SkipCheckDefinition(), errorMessage);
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
