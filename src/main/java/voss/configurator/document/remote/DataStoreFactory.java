/*
 * Fetches the remote data store from the task list model at a given server address; the second
 * method wraps it as a local IpinfraDataStore. A RemoteException becomes IllegalStateException.
 */
package voss.configurator.document.remote;

import java.rmi.RemoteException;

import voss.configurator.document.IpinfraDataStore;

public class DataStoreFactory {

    public static RemoteIpinfraDataStore getRemoteIpinfraDataStore(
            String serverAddress) {
        try {
            return TaskListModelFactory.getTaskListModel(serverAddress)
                    .getIpinfraDataStore();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    public static IpinfraDataStore getIpinfraDataStore(String serverAddress) {
        return new RemoteIpinfraDataStoreWrapper(
                getRemoteIpinfraDataStore(serverAddress));
    }
}
