package voss.configurator.document.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

import voss.configurator.document.IpinfraDocument;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.table.Record;
import voss.configurator.document.table.RemoteTable;

/**
 * RMI-facing view of the data store, limited to lookups by record class. Each lookup can fail with
 * RemoteException, which the wrapper class answers with one reconnect and retry.
 */
public interface RemoteIpinfraDataStore extends Remote {

    public abstract <T extends Record> RemoteTable<T> getRemoteTable(
            Class<T> aClass) throws RemoteException;

    public abstract IpinfraDocument[] getFromRemote(Class aClazz) throws RemoteException;

    public abstract <T extends Record> T getOneFromRemote(Class<T> aClass)
            throws NotFoundRecordException, RemoteException;

}
