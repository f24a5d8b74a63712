/*
 * A lazily created singleton that looks up a node by exact name among the Node documents of the
 * store DataStoreManager currently returns. The store is fetched on every call, so each lookup
 * sees whichever store is current then. It returns the first match, or null if none is found.
 */
package voss.configurator.accessmanagement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.IpinfraDocument;
import voss.configurator.document.Node;
import voss.configurator.document.remote.DataStoreManager;

/**
 * ノード情報の辞書クラス
 * 
 */
public class NodeDictionary {
	private static NodeDictionary instance_;
    private static Log log_ = LogFactory.getLog(NodeDictionary.class);

	private NodeDictionary() {
	}

	/*
	 * DataStoreからnodeを探し出す
	 */
	public Node findNode(String nodeName) {
		IpinfraDataStore ipinfraDataStore = DataStoreManager.getInstance().getDataStore();
		IpinfraDocument[] nodeList = ipinfraDataStore.get(Node.class);
		for (IpinfraDocument each : nodeList) {
			// The instanceof check guards the cast, even though the store was queried by
			// Node.class.
			if (each instanceof Node) {
			    log_.debug(((Node) each).getName());
				if (((Node) each).getName().equals(nodeName)) {
                    log_.debug("find node:"+((Node) each).getName());
					return (Node) each;
				}
			}
		}
		return null;
	}

	/**
	 * シングルトンインスタンスを取得する.
	 */
	public synchronized static NodeDictionary getInstance() {
		if (instance_ == null) {
			instance_ = new NodeDictionary();
		}
		return instance_;
	}

}
