/*
 * Subclasses IOException, so it passes through stream code that declares only IOException.
 */
package voss.configurator.telnet;

/**
 * ユーザが処理を中断したときの例外。
 */
public class UserInterruptException extends java.io.IOException {
	private static final long serialVersionUID = 1L;

	public UserInterruptException(String message) {
		super(message);
	}
}
