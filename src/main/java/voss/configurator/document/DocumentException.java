/*
 * Checked exception for errors in reading, checking or resolving documents, with Exception's four
 * constructor forms.
 */
package voss.configurator.document;

/**
 * 文書の読み込み・検査・解決で起きた誤り。
 */
public class DocumentException extends Exception {
	private static final long serialVersionUID = 1L;

	public DocumentException() {
		super();
	}

	public DocumentException(String message) {
		super(message);
	}

	public DocumentException(String message, Throwable cause) {
		super(message, cause);
	}

	public DocumentException(Throwable cause) {
		super(cause);
	}
}
