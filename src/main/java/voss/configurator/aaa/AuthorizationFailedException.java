/*
 * Checked exception for a caller without permission, with or without a message.
 */
package voss.configurator.aaa;

/**
 * 権限がないときの例外。
 */
public class AuthorizationFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthorizationFailedException() {
		super();
	}

	public AuthorizationFailedException(String message) {
		super(message);
	}
}
