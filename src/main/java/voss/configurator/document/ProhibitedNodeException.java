/*
 * Checked exception, with or without a message.
 */
package voss.configurator.document;

public class ProhibitedNodeException extends Exception {

	public ProhibitedNodeException() {
		super();
	}

	public ProhibitedNodeException(String message) {
		super(message);
	}

}
