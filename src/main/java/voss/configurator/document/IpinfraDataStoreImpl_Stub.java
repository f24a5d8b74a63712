/*
 * Client-side RMI proxy for RemoteIpinfraDataStore. Each of the three remote methods passes its
 * Class argument to the RemoteRef inherited from RemoteStub, then casts the object that comes
 * back. The static initializer looks up the matching interface Method objects once, loading the
 * interface and java.lang.Class through classForName and caching them in two static fields.
 * RuntimeException and RemoteException are rethrown unchanged, as is NotFoundRecordException for
 * getOneFromRemote; any other checked exception is wrapped in UnexpectedException.
 */
package voss.configurator.document;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import voss.configurator.document.remote.RemoteIpinfraDataStore;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.table.Record;
import voss.configurator.document.table.RemoteTable;

public final class IpinfraDataStoreImpl_Stub extends RemoteStub
		implements RemoteIpinfraDataStore, Remote {
	private static final long serialVersionUID = 2L;

	/**
	 * Filled on first use inside the static initializer; the null checks let the later lookups
	 * reuse the first Class.forName result.
	 */
	static Class remoteIpinfraDataStoreClass;
	static Class classClass;

	/**
	 * Method handles that ref.invoke receives to identify which remote operation to call.
	 */
	private static Method $method_getFromRemote_0;
	private static Method $method_getOneFromRemote_1;
	private static Method $method_getRemoteTable_2;

	static {
		try {
			$method_getFromRemote_0 = (remoteIpinfraDataStoreClass != null ? remoteIpinfraDataStoreClass : (remoteIpinfraDataStoreClass = classForName(
					"voss.configurator.document.remote.RemoteIpinfraDataStore")))
					.getMethod(
							"getFromRemote",
							new Class[] { classClass != null ? classClass : (classClass = classForName("java.lang.Class")) });
			$method_getOneFromRemote_1 = (remoteIpinfraDataStoreClass != null ? remoteIpinfraDataStoreClass : (remoteIpinfraDataStoreClass = classForName(
					"voss.configurator.document.remote.RemoteIpinfraDataStore")))
					.getMethod(
							"getOneFromRemote",
							new Class[] { classClass != null ? classClass : (classClass = classForName("java.lang.Class")) });
			$method_getRemoteTable_2 = (remoteIpinfraDataStoreClass != null ? remoteIpinfraDataStoreClass : (remoteIpinfraDataStoreClass = classForName(
					"voss.configurator.document.remote.RemoteIpinfraDataStore")))
					.getMethod(
							"getRemoteTable",
							new Class[] { classClass != null ? classClass : (classClass = classForName("java.lang.Class")) });

		} catch (NoSuchMethodException e) {
			// If the interface lacks one of these methods, class initialization fails with
			// NoSuchMethodError and the stub cannot be used.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	// constructors
	public IpinfraDataStoreImpl_Stub(RemoteRef ref) {
		// Keeps the remote reference that every call below goes through.
		super(ref);
	}

	// methods from remote interfaces

	// implementation of getFromRemote(Class)
	public IpinfraDocument[] getFromRemote(Class $param_Class_1)
			throws RemoteException {
		try {
			// ref.invoke sends the argument to the server object and returns its result, or throws
			// what the call raised.
			Object $result = ref.invoke(this, $method_getFromRemote_0,
					new Object[] { $param_Class_1 }, -4809785203304191524L);
			return ((IpinfraDocument[]) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			// Checked exceptions the method does not declare are wrapped so the signature holds.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getOneFromRemote(Class)
	public Record getOneFromRemote(Class $param_Class_1) throws RemoteException,
			NotFoundRecordException {
		try {
			Object $result = ref.invoke(this, $method_getOneFromRemote_1,
					new Object[] { $param_Class_1 }, -7688678706723564304L);
			// The result comes back as a plain Record because the stub works on the erased
			// signature.
			return ((Record) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (NotFoundRecordException e) {
			// Declared by getOneFromRemote, so it reaches the caller as is instead of being
			// wrapped.
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getRemoteTable(Class)
	public RemoteTable getRemoteTable(Class $param_Class_1)
			throws RemoteException {
		try {
			Object $result = ref.invoke(this, $method_getRemoteTable_2,
					new Object[] { $param_Class_1 }, 7130709144847520460L);
			return ((RemoteTable) $result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// stub class utility methods
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turned into an Error, which the static initializer's NoSuchMethodException catch
			// does not intercept.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
