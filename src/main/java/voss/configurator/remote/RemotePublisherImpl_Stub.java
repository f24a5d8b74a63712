/*
 * Client-side proxy for RemotePublisher. Each of destroy, subscribe and unsubscribe forwards
 * through the inherited RemoteRef to the exported publisher, using a Method object and a fixed
 * operation number. The three Method objects are looked up reflectively in the static initializer,
 * which fails class loading with NoSuchMethodError if any of them is missing. Every method uses
 * the same exception policy: RuntimeException and RemoteException are rethrown unchanged, and any
 * other checked exception is wrapped in UnexpectedException to fit the interface's throws clause.
 */
package voss.configurator.remote;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RemotePublisherImpl_Stub extends RemoteStub implements Remote,
        RemotePublisher {

    /**
     * Stubs travel serialized, for instance out of Naming.lookup, so this value must agree between
     * client and server.
     */
    private static final long serialVersionUID = 2;
    private static Method destroyMethod;
    private static Method subscribeMethod;
    private static Method unsubscribeMethod;
    static Class remotePublisherClass;
    static Class remoteSubscriberClass;

    public RemotePublisherImpl_Stub(RemoteRef remoteref) {
        super(remoteref);
    }

    /**
     * Maps ClassNotFoundException to NoClassDefFoundError so that a missing interface class fails
     * class initialization with an unchecked error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void destroy() throws RemoteException {
        try {
            // destroy takes no arguments, so null is passed as the parameter array.
            ref.invoke(this, destroyMethod, null, 6818594404755407126L);
            return;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void subscribe(RemoteSubscriber remotesubscriber) throws RemoteException {
        try {
            // The subscriber argument is itself a remote object, so its stub is what gets
            // marshalled, letting the server call back.
            ref.invoke(this, subscribeMethod, new Object[] {
                        remotesubscriber
                    }, 5809613125285059232L);
            return;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void unsubscribe(RemoteSubscriber remotesubscriber) throws RemoteException {
        try {
            // Same marshalling as subscribe; the server matches the passed stub against its stored
            // subscribers.
            ref.invoke(this, unsubscribeMethod, new Object[] {
                        remotesubscriber
                    }, 2920912583079945303L);
            return;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    static {
        try {
            // Loads RemotePublisher on first use and stores it, so the following blocks reuse the
            // cached Class.
            RemotePublisherImpl_Stub.destroyMethod = (remotePublisherClass != null ? remotePublisherClass : (RemotePublisherImpl_Stub.remotePublisherClass = RemotePublisherImpl_Stub.loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("destroy",
                    new Class[] { });
        } catch (NoSuchMethodException ex) {
            throw new NoSuchMethodError("stub class initialization failed");
        }

        try {
            // Each lookup has its own try block, so an error names the stage only through the
            // thrown NoSuchMethodError.
            RemotePublisherImpl_Stub.subscribeMethod = (remotePublisherClass != null ? remotePublisherClass : (RemotePublisherImpl_Stub.remotePublisherClass = RemotePublisherImpl_Stub.loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("subscribe",
                    new Class[] {
                        remoteSubscriberClass != null ? remoteSubscriberClass : (RemotePublisherImpl_Stub.remoteSubscriberClass = RemotePublisherImpl_Stub.loadClass("voss.configurator.remote.RemoteSubscriber"))
                    });
        } catch (NoSuchMethodException ex) {
            throw new NoSuchMethodError("stub class initialization failed");
        }

        try {
            RemotePublisherImpl_Stub.unsubscribeMethod = (remotePublisherClass != null ? remotePublisherClass : (RemotePublisherImpl_Stub.remotePublisherClass = RemotePublisherImpl_Stub.loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("unsubscribe",
                    new Class[] {
                        remoteSubscriberClass != null ? remoteSubscriberClass : (RemotePublisherImpl_Stub.remoteSubscriberClass = RemotePublisherImpl_Stub.loadClass("voss.configurator.remote.RemoteSubscriber"))
                    });
        } catch (NoSuchMethodException ex) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

}
