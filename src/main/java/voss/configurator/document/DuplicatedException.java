/*
 * Checked exception for something that is defined a second time. It offers Exception's four
 * constructor forms: message, cause, both or neither.
 */
package voss.configurator.document;

/**
 * 同じ定義が既にあるときの例外。メッセージは既存の定義の場所。
 */
public class DuplicatedException extends Exception {
	private static final long serialVersionUID = 1L;

	public DuplicatedException() {
		super();
	}

	public DuplicatedException(String message) {
		super(message);
	}

	public DuplicatedException(String message, Throwable cause) {
		super(message, cause);
	}

	public DuplicatedException(Throwable cause) {
		super(cause);
	}
}
