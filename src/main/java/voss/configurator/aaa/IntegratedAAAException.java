/*
 * Checked exception with a message, for failures in asking the integrated AAA server.
 */
package voss.configurator.aaa;

/**
 * 統合AAAサーバへの問い合わせで起きた誤り。
 */
public class IntegratedAAAException extends Exception {
	private static final long serialVersionUID = 1L;

	public IntegratedAAAException(String message) {
		super(message);
	}
}
