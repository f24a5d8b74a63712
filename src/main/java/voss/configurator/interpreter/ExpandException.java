/*
 * Checked exception carrying the message of a failed variable expansion.
 */
package voss.configurator.interpreter;

/**
 * 変数を展開できないときの例外。
 */
public class ExpandException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExpandException(String message) {
		super(message);
	}
}
