/*
 * Checked exception, without a message, for a wrong application password.
 */
package voss.configurator.document;

/**
 * アプリケーションパスワードが違うときの例外。
 */
public class InvalidPasswordException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidPasswordException() {
		super();
	}
}
