/*
 * Checked exception that carries only a message; callers must declare or handle it.
 */
package voss.configurator.server;

/**
 * 設定値が不正・不足のときの例外。
 */
public class ConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}
}
