/*
 * Checked exception for a node or variable that cannot be resolved, built from a message or a
 * cause.
 */
package voss.configurator.document;

/**
 * ノードや変数を解決できないときの例外。
 */
public class CannotResolveException extends Exception {
	private static final long serialVersionUID = 1L;

	public CannotResolveException(String message) {
		super(message);
	}

	public CannotResolveException(Throwable cause) {
		super(cause);
	}
}
