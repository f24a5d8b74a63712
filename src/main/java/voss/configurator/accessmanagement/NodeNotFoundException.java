/*
 * Checked exception, without a message, for a node that cannot be found.
 */
package voss.configurator.accessmanagement;

/**
 * ノードが見つからないときの例外。
 */
public class NodeNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public NodeNotFoundException() {
		super();
	}
}
