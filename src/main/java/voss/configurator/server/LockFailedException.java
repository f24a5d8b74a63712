/*
 * Checked exception that carries only a message; callers must declare or handle it.
 */
package voss.configurator.server;

/**
 * ノードのロックに失敗したときの例外。
 */
public class LockFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public LockFailedException(String message) {
		super(message);
	}
}
