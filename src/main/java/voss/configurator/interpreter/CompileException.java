/*
 * Checked exception carrying the message of a template compile failure.
 */
package voss.configurator.interpreter;

/**
 * テンプレートをコンパイルできないときの例外。
 */
public class CompileException extends Exception {
	private static final long serialVersionUID = 1L;

	public CompileException(String message) {
		super(message);
	}
}
