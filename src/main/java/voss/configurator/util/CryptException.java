/*
 * Its only constructor takes a message and the underlying cause.
 */
package voss.configurator.util;

/**
 * 暗号化・復号で起きた誤り。
 */
public class CryptException extends Exception {
	private static final long serialVersionUID = 1L;

	public CryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
