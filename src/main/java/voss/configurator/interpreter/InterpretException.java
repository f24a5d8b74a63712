/*
 * Checked exception raised when a template fails to match the input text.
 */
package voss.configurator.interpreter;

/**
 * テンプレートが入力に一致しないときの例外。
 */
public class InterpretException extends Exception {
	private static final long serialVersionUID = 1L;

	public InterpretException(String message) {
		super(message);
	}
}
