/*
 * Checked exception whose message is the variable name, or the cause's message when built from
 * another exception.
 */
package voss.configurator.document;

/**
 * 未定義の変数を参照したときの例外。メッセージは変数名。
 */
public class UndefinedVariableException extends Exception {
	private static final long serialVersionUID = 1L;

	public UndefinedVariableException(String variableName) {
		super(variableName);
	}

	public UndefinedVariableException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
