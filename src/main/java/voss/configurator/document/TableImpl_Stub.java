/*
 * Client-side RMI proxy for RemoteTable. Each of its four lookup methods sends its single argument
 * through the RemoteRef given to the constructor and casts the returned object. A static
 * initializer resolves the RemoteTable Method objects once, loading the needed Class objects on
 * demand and caching them in static fields. RuntimeException, RemoteException and each method's
 * declared checked exceptions reach the caller unchanged. Any other checked exception is wrapped
 * in UnexpectedException.
 */
package voss.configurator.document;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteStub;
import java.util.List;

import voss.configurator.document.filter.Filter;

public final class TableImpl_Stub extends RemoteStub implements RemoteTable,
        Remote {
    private static final long serialVersionUID = 2;

    private static java.lang.reflect.Method getFromRemoteMethod;

    private static java.lang.reflect.Method getMaxMatchFromRemoteMethod;

    private static java.lang.reflect.Method getWildCardMatchFromRemoteMethod;

    private static java.lang.reflect.Method selectFromRemoteMethod;

    /**
     * These Class caches are filled by the static initializer. The null check in each lookup
     * expression means each class is loaded at most once, even though the expression is repeated.
     */
    static Class remoteTableClass;

    static Class identifierClass;

    static Class filterClass;

    static {
        // If any of the four methods cannot be found, class initialization fails with
        // NoSuchMethodError, and the stub cannot be used at all.
        try {
            getFromRemoteMethod = ((remoteTableClass != null) ? remoteTableClass
                    : (remoteTableClass = classForName("voss.configurator.document.RemoteTable")))
                    .getMethod(
                            "getFromRemote",
                            new Class[] { (identifierClass != null ? identifierClass
                                    : (identifierClass = classForName("voss.configurator.document.Identifier"))) });
            getMaxMatchFromRemoteMethod = ((remoteTableClass != null) ? remoteTableClass
                    : (remoteTableClass = classForName("voss.configurator.document.RemoteTable")))
                    .getMethod(
                            "getMaxMatchFromRemote",
                            new Class[] { (identifierClass != null ? identifierClass
                                    : (identifierClass = classForName("voss.configurator.document.Identifier"))) });
            getWildCardMatchFromRemoteMethod = ((remoteTableClass != null) ? remoteTableClass
                    : (remoteTableClass = classForName("voss.configurator.document.RemoteTable")))
                    .getMethod(
                            "getWildCardMatchFromRemote",
                            new Class[] { (identifierClass != null ? identifierClass
                                    : (identifierClass = classForName("voss.configurator.document.Identifier"))) });
            // Unlike the other three methods, selectFromRemote is resolved with a Filter parameter
            // rather than an Identifier.
            selectFromRemoteMethod = ((remoteTableClass != null) ? remoteTableClass
                    : (remoteTableClass = classForName("voss.configurator.document.RemoteTable")))
                    .getMethod(
                            "selectFromRemote",
                            new Class[] { (filterClass != null ? filterClass
                                    : (filterClass = classForName("voss.configurator.document.filter.Filter"))) });
        } catch (java.lang.NoSuchMethodException e) {
            throw new java.lang.NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    /**
     * RemoteStub keeps this reference, and every call below goes through it as ref.
     */
    public TableImpl_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, an unchecked Error. This is
     * needed because checked exceptions cannot leave a static initializer.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public Record getFromRemote(Identifier identifier) throws RemoteException,
            NotFoundRecordException {
        try {
            // invoke receives the stub, the resolved Method, the argument array and a fixed long
            // value. That value must stay paired with this method.
            Object $result = ref.invoke(this, getFromRemoteMethod,
                    new java.lang.Object[] { identifier },
                    -5942224414209050425L);
            return ((Record) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (voss.configurator.document.NotFoundRecordException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                    "undeclared checked exception", e);
        }
    }

    /**
     * Same forwarding as getFromRemote, but it also lets AmbiguousException through unchanged.
     */
    public Record getMaxMatchFromRemote(Identifier identifier)
            throws RemoteException, AmbiguousException, NotFoundRecordException {
        try {
            Object $result = ref.invoke(this, getMaxMatchFromRemoteMethod,
                    new java.lang.Object[] { identifier }, -7556716229006921291L);
            return ((Record) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (voss.configurator.document.AmbiguousException e) {
            throw e;
        } catch (voss.configurator.document.NotFoundRecordException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                    "undeclared checked exception", e);
        }
    }

    /**
     * Returns a raw List, so the element type is not checked here.
     */
    public List getWildCardMatchFromRemote(Identifier identifier)
            throws RemoteException {
        try {
            Object $result = ref.invoke(this, getWildCardMatchFromRemoteMethod,
                    new java.lang.Object[] { identifier }, 3729863675671496157L);
            return ((List) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                    "undeclared checked exception", e);
        }
    }

    /**
     * The filter travels inside the argument array, so it must be transportable over RMI, that is,
     * serializable or remote.
     */
    public List selectFromRemote(Filter filter) throws RemoteException {
        try {
            Object $result = ref.invoke(this, selectFromRemoteMethod,
                    new java.lang.Object[] { filter }, 2538582557853543518L);
            return ((List) $result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                    "undeclared checked exception", e);
        }
    }
}
