/*
 * Checked exception whose message is the name of a request parameter that holds no valid integer.
 */
package voss.configurator.ui.web;

public class NotIntegerException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotIntegerException(String name) {
		super(name);
	}
}
