/*
 * Checked exception with no message or cause; its type alone carries the meaning.
 */
package voss.configurator.ui.web.aaa;

/**
 * 統合AAAにログインしていないときの例外。
 */
public class NotLoggedInException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotLoggedInException() {
		super();
	}
}
