/*
 * Adapts a remote data store to the IpinfraDataStore interface for reading only. get, getOne and
 * getTable forward to the remote object, and all other operations throw
 * UnsupportedOperationException. Each read retries once after a RemoteException, first swapping in
 * the remote reference from a freshly built DataStoreManager. A second failure is wrapped in
 * RuntimeException.
 */
package voss.configurator.document.remote;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import voss.configurator.aaa.User;
import voss.configurator.document.CheckResult;
import voss.configurator.document.DocumentException;
import voss.configurator.document.DuplicatedException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.IpinfraDocument;
import voss.configurator.document.Resolved;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.table.Record;
import voss.configurator.document.table.RemoteTableWrapper;
import voss.configurator.document.table.Table;

public class RemoteIpinfraDataStoreWrapper implements IpinfraDataStore {

	/**
	 * Not final because a failed call replaces it with a newly looked-up remote store, and later
	 * calls on this wrapper use the replacement.
	 */
	private RemoteIpinfraDataStore remote;
	
	public RemoteIpinfraDataStoreWrapper(RemoteIpinfraDataStore remote) {
		this.remote = remote;	
	}
	public void add(IpinfraDocument aDocument) {
		throw new UnsupportedOperationException();
	}
	public void addCarefully(IpinfraDocument aDocument) throws DuplicatedException {
		throw new UnsupportedOperationException();
	}
	public CheckResult checkLoad(User user) {
		throw new UnsupportedOperationException();
	}
	public IpinfraDataStore cloneAsReadonly() {
		throw new UnsupportedOperationException();		
	}
	public boolean contains(IpinfraDocument aDocument) {
		throw new UnsupportedOperationException();		
	}
	public void copyFrom(IpinfraDataStore src) {
		throw new UnsupportedOperationException();		
	}
	@SuppressWarnings("unchecked")
	public IpinfraDocument[] get(Class aClazz) {
		try {
			return remote.getFromRemote(aClazz);
		} catch (RemoteException e) {
			// The exception is dropped and the call falls through to the second attempt below,
			// which uses the new remote reference.
			getNewRemoteIpinfraDataStore();
		}
		try {
			return remote.getFromRemote(aClazz);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
	public <T extends Record> T getOne(Class<T> aClass)
			throws NotFoundRecordException {
		try {
			return remote.getOneFromRemote(aClass);
		} catch (RemoteException e) {
			getNewRemoteIpinfraDataStore();
		}
		try {
			return remote.getOneFromRemote(aClass);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
	public List<IpinfraDocument> getRecordList() {
		throw new UnsupportedOperationException();		
	}
	public Resolved getResolved(Object target) throws DocumentException {
		throw new UnsupportedOperationException();		
	}
	
	public <T extends Record> Table<T> getTable(Class<T> aClass) {
		try {
			// Both attempts wrap the returned remote table in a new RemoteTableWrapper so the
			// caller sees the plain Table interface.
			return new RemoteTableWrapper<T>(remote.getRemoteTable(aClass));
		} catch (RemoteException e) {
			getNewRemoteIpinfraDataStore();
		}
		try {
			return new RemoteTableWrapper<T>(remote.getRemoteTable(aClass));
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
	public void load(User user) throws IOException, DocumentException {
		throw new UnsupportedOperationException();		
	}
	public boolean remove(IpinfraDocument aDocument) {
		throw new UnsupportedOperationException();		
	}
	public void save() throws IOException {
		throw new UnsupportedOperationException();		
	}

	private void getNewRemoteIpinfraDataStore() {
		// Builds a new DataStoreManager, which repeats the RMI lookup and reinstalls the Groups
		// authorizer. If that lookup fails, its RuntimeException escapes the calling read and no
		// second attempt is made.
		remote = DataStoreManager.getInstance(true).getRemoteIpinfraDataStore();
	}
	
}
