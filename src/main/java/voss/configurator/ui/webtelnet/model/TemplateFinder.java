/*
 * Finds the script templates that fit a device. search resolves the device name to a Node in the
 * remote Node table, builds a template identifier from that node's device identifier, and returns
 * the wildcard matches from the ScriptTemplate table. get reruns search and picks the candidate
 * whose name equals the requested template name. Each lookup uses the server address last given to
 * the setter.
 */
package voss.configurator.ui.webtelnet.model;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.Node;
import voss.configurator.document.ScriptTemplate;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.remote.DataStoreFactory;
import voss.configurator.document.remote.RemoteIpinfraDataStore;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.table.RemoteTable;

public class TemplateFinder {

    private static final Log log = LogFactory.getLog(TemplateFinder.class);
    private String serverAddress;

    public TemplateFinder() {
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public List<ScriptTemplate> search(String deviceName) {
        try {
            // 設定スクリプトテンプレート候補を検索する。

            RemoteIpinfraDataStore datastore = DataStoreFactory
            .getRemoteIpinfraDataStore(serverAddress);
            // ノード情報を取得
            RemoteTable<Node> nodeTable = datastore
            .getRemoteTable(Node.class);
            Node node;
            try {
                // An unknown device name is not an error here: it is logged as a warning and gives
                // an empty list, so get then returns null.
                node = nodeTable.getFromRemote(new StringIdentifier(
                        deviceName));
            } catch (NotFoundRecordException e) {
                log.warn("search node " + deviceName, e);
                return new ArrayList<ScriptTemplate>();
            }

            // ノードを元に候補となるテンプレートリストを取得
            ScriptTemplate.TemplateIdentifier identifier = new ScriptTemplate.TemplateIdentifier(node.getDeviceIdentifier());
            RemoteTable<ScriptTemplate> templateTable = datastore
                    .getRemoteTable(ScriptTemplate.class);
            return templateTable.getWildCardMatchFromRemote(identifier);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each call makes a full remote search and returns the first candidate whose name is exactly
     * equal, or null when none matches or the node is unknown.
     */
    public ScriptTemplate get(String name, String templateName) {
        List<ScriptTemplate> candidate = search(name);
        for (ScriptTemplate temp : candidate) {
            if (temp.getName().equals(templateName)) {
                return temp;
            }
        }
        return null;
    }
}
