/*
 * Holds one process-wide connection to the remote data store. Construction looks up the RMI object
 * named by the datastore.uri system property, wraps it, and gives Groups an authorizer backed by
 * the wrapped store. getInstance(true) discards the shared instance and repeats all of this, which
 * is how the wrapper reconnects.
 */
package voss.configurator.document.remote;

import java.rmi.Naming;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.AMSAuthorizer;
import voss.configurator.document.Groups;
import voss.configurator.document.IpinfraDataStore;

public class DataStoreManager {
    private static final Log log_ = LogFactory.getLog(DataStoreManager.class);

    private static DataStoreManager instance_ = null;

    public static DataStoreManager getInstance() {
        return getInstance(false);
    }

    /**
     * @param newInstance newインスタンスを生成する場合はtrue
     * @return インスタンス
     */
    public static synchronized DataStoreManager getInstance(boolean newInstance) {
        if (newInstance || (instance_ == null)) {
            log_.info("New instance.");
            instance_ = new DataStoreManager();
        }
        return instance_;
    }

    private IpinfraDataStore ipinfraDataStore_;

    private RemoteIpinfraDataStore remoteDataStore;

    private DataStoreManager() {
        initializeDataStore();
    }

    private synchronized void initializeDataStore() {
        try {
            String dataStoreUri = System.getProperty("datastore.uri");
            if (dataStoreUri == null) {
                log_.error("property datastore.uri is not defined");
                throw new RuntimeException(
                        "property datastore.uri is not defined");
            }
            remoteDataStore = (RemoteIpinfraDataStore) Naming
                    .lookup(dataStoreUri);
            ipinfraDataStore_ = new RemoteIpinfraDataStoreWrapper(
                    remoteDataStore);
            Groups.setAuthroizer(new AMSAuthorizer(ipinfraDataStore_));
        } catch (Exception e) {
            log_.error("Cannot initialize datastore", e);
            throw new RuntimeException(e);
        }
    }

    public synchronized IpinfraDataStore getDataStore() {
        return ipinfraDataStore_;
    }

    synchronized RemoteIpinfraDataStore getRemoteIpinfraDataStore() {
        return remoteDataStore;
    }
}
