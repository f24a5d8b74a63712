/*
 * Nodes rule set that applies only to node connection subjects and matches the permit and deny
 * patterns against the node name.
 */
package voss.configurator.document.authorization;

import org.w3c.dom.Element;

import voss.configurator.aaa.Subject;
import voss.configurator.document.DocumentException;

/**
 * nodes 要素。ノードへの接続をノード名で判定する。
 */
public class NodeAuthorization extends PatternAuthorization {

	private static final long serialVersionUID = 1L;

	public NodeAuthorization(Element element) throws DocumentException {
		super(element);
	}

	public boolean isTarget(Subject subject) {
		return subject instanceof NodeConnectionSubject;
	}

	protected String getText(Subject subject) {
		// The cast assumes isTarget was checked first.
		return ((NodeConnectionSubject) subject).getNodeName();
	}
}
