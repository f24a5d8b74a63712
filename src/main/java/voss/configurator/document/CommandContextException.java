/*
 * Checked exception for errors while running commands. Its four constructors take a message, a
 * cause, both or neither, as Exception's do.
 */
package voss.configurator.document;

/**
 * コマンドの実行中に起きた誤り。
 */
public class CommandContextException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommandContextException() {
		super();
	}

	public CommandContextException(String message) {
		super(message);
	}

	public CommandContextException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommandContextException(Throwable cause) {
		super(cause);
	}
}
