/*
 * Checked exception whose message is the name of a request parameter that is absent or empty.
 */
package voss.configurator.ui.web;

public class ParameterNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParameterNotFoundException(String name) {
		super(name);
	}
}
