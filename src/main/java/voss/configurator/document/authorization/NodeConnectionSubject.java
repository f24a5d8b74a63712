/*
 * Immutable subject naming the node a user wants to connect to; NodeAuthorization reads this name
 * for its pattern check.
 */
package voss.configurator.document.authorization;

import voss.configurator.aaa.Subject;

/**
 * ノードへの接続の判定対象。
 */
public class NodeConnectionSubject implements Subject {

	private static final long serialVersionUID = 1L;

	private final String nodeName_;

	public NodeConnectionSubject(String nodeName) {
		nodeName_ = nodeName;
	}

	public String getNodeName() {
		return nodeName_;
	}

	public String toString() {
		return "NodeConnectionSubject(" + nodeName_ + ")";
	}
}
