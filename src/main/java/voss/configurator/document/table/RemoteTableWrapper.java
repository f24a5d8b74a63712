/*
 * Presents a RemoteTable as a local Table by forwarding get, getMaxMatch, getWildCardMatch, list
 * and select to their remote counterparts. Each RemoteException is rethrown inside an unchecked
 * RuntimeException, so callers see only the lookup exceptions that Table declares. getMatch,
 * getMaxMatchMoreThan0Level, iterator and size have no remote counterpart and throw
 * UnsupportedOperationException.
 */
package voss.configurator.document.table;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

public class RemoteTableWrapper<T extends Record> implements Table<T> {

    private final RemoteTable<T> remote;

    public RemoteTableWrapper(RemoteTable<T> remoteTable) {
        this.remote = remoteTable;
    }

    public T get(Identifier id) throws NotFoundRecordException {
        try {
            return this.remote.getFromRemote(id);
        } catch (RemoteException e) {
            // Wrapped as unchecked because Table.get declares only NotFoundRecordException.
            throw new RuntimeException(e);
        }
    }

    public List<T> getMatch(Identifier id) {
        throw new UnsupportedOperationException();
    }

    public T getMaxMatch(Identifier id) throws AmbiguousException, NotFoundRecordException {
        try {
            // AmbiguousException and NotFoundRecordException from the remote side pass through
            // unchanged; only RemoteException is wrapped.
            return this.remote.getMaxMatchFromRemote(id);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public Record getMaxMatchMoreThan0Level(Identifier id) throws AmbiguousException, NotFoundRecordException {
        throw new UnsupportedOperationException();
    }

    public List<T> getWildCardMatch(Identifier id) {
        try {
            return this.remote.getWildCardMatchFromRemote(id);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public Iterator iterator() {
        throw new UnsupportedOperationException();
    }

    public List<T> list() {
        try {
            return this.remote.listFromRemote();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public List<T> select(Filter<T> filter) {
        try {
            // The filter is sent as an RMI argument, so an implementation must be serializable or
            // remote to reach the other side.
            return this.remote.selectFromRemote(filter);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

}
