package voss.model;

import java.io.Serializable;

/**
 * Stand-in for the discovery library's NodeInfoRef (voss.model, not served): a reference to a
 * NodeInfo handed to a discovery task.
 */
public class NodeInfoRef implements Serializable {
	private static final long serialVersionUID = 1L;

	private final NodeInfo nodeInfo;

	private NodeInfoRef(NodeInfo nodeInfo) {
		this.nodeInfo = nodeInfo;
	}

	public static NodeInfoRef get(NodeInfo nodeInfo) {
		return new NodeInfoRef(nodeInfo);
	}

	public NodeInfo getNodeInfo() {
		return nodeInfo;
	}
}
