/*
 * Looks up nodes through a RemoteIpinfraDataStore: the caller sets the server address, then search
 * opens the store for that address, takes its Node table and returns the records that a prefix
 * filter accepts.
 */
package voss.configurator.ui.webtelnet.model;

import java.rmi.RemoteException;
import java.util.List;

import voss.configurator.document.Node;
import voss.configurator.document.filter.PrefixNodeFilter;
import voss.configurator.document.remote.DataStoreFactory;
import voss.configurator.document.remote.RemoteIpinfraDataStore;
import voss.configurator.document.table.RemoteTable;

public class NodeFinder {

    private String serverAddress;

    public NodeFinder() {
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public List<Node> search(String prefix) {
        try {
            RemoteIpinfraDataStore datastore = DataStoreFactory
                    .getRemoteIpinfraDataStore(serverAddress);
            RemoteTable<Node> table = datastore.getRemoteTable(Node.class);
            return table.selectFromRemote(new PrefixNodeFilter(prefix));
        } catch (RemoteException e) {
            // Remote failures are rethrown unchecked, so callers of search handle no checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

}
