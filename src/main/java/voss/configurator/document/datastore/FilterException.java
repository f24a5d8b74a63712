/*
 * Checked wrapper carrying the cause of a data store filter failure.
 */
package voss.configurator.document.datastore;

/**
 * データストアのフィルタで起きた誤り。
 */
public class FilterException extends Exception {
	private static final long serialVersionUID = 1L;

	public FilterException(Throwable cause) {
		super(cause);
	}
}
