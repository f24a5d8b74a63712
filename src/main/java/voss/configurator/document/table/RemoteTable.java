/*
 * RMI view of a record table: selection by filter, exact lookup, wildcard and best-match lookup,
 * and full listing, each of which can fail with RemoteException.
 */
package voss.configurator.document.table;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface RemoteTable<T extends Record> extends Remote {

    List<T> selectFromRemote(Filter<T> filter) throws RemoteException;

    T getFromRemote(Identifier id) throws NotFoundRecordException, RemoteException;

    List<T> getWildCardMatchFromRemote(Identifier id) throws RemoteException;

    T getMaxMatchFromRemote(Identifier id) throws AmbiguousException, NotFoundRecordException, RemoteException;

    List<T> listFromRemote() throws RemoteException;
}
