/*
 * Document exception raised when a table lookup finds no record; the no-argument form carries no
 * message.
 */
package voss.configurator.document.table;

/**
 * テーブルにレコードが見つからないときの例外。
 */
public class NotFoundRecordException extends voss.configurator.document.DocumentException {
	private static final long serialVersionUID = 1L;

	public NotFoundRecordException() {
		super();
	}

	public NotFoundRecordException(String message) {
		super(message);
	}
}
