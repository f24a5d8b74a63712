/*
 * Checked exception, without a message, for a failed authentication.
 */
package voss.configurator.accessmanagement;

/**
 * 認証に失敗したときの例外。
 */
public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
		super();
	}
}
