/*
 * Client-side proxy for RemoteSubscriber that forwards notifyEvent through the inherited RemoteRef
 * to the exported dispatcher. Its Method object is resolved once when the class initializes.
 */
package voss.configurator.remote;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RemoteEventDispatcher_Stub extends RemoteStub implements RemoteSubscriber, Remote {

    /**
     * The stub itself is serialized when passed over RMI, so this value must match on both ends.
     */
    private static final long serialVersionUID = 2;
    private static Method notifyEventMethod;
    static Class remoteSubscriberClass;
    static Class remotePublisherClass;
    static Class eventClass;

    public RemoteEventDispatcher_Stub(RemoteRef remoteref) {
        super(remoteref);
    }


    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error usable inside the static
     * initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

public void notifyEvent(RemotePublisher remotepublisher, Event event)
        throws RemoteException {
        try {
            // Both arguments are marshalled to the remote side together with the fixed operation
            // number.
            ref.invoke(this, notifyEventMethod, new Object[] {
                        remotepublisher, event
                    }, -2015069523696723656L);
            return;
        } catch (RuntimeException ex) {
            // RuntimeException and RemoteException pass through unchanged; any other checked
            // exception is wrapped in UnexpectedException, because notifyEvent declares only
            // RemoteException.
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    static {
        try {
            // Each ternary loads its Class only when the static field is still null and caches it;
            // a missing notifyEvent(RemotePublisher, Event) method makes class initialization fail
            // with NoSuchMethodError.
            RemoteEventDispatcher_Stub.notifyEventMethod = (remoteSubscriberClass != null ? remoteSubscriberClass : (remoteSubscriberClass = RemoteEventDispatcher_Stub.loadClass("voss.configurator.remote.RemoteSubscriber"))).getMethod("notifyEvent",
                    new Class[] {
                        remotePublisherClass != null ? remotePublisherClass : (RemoteEventDispatcher_Stub.remotePublisherClass = RemoteEventDispatcher_Stub.loadClass("voss.configurator.remote.RemotePublisher")),
                        eventClass != null ? eventClass : (RemoteEventDispatcher_Stub.eventClass = RemoteEventDispatcher_Stub.loadClass("voss.configurator.remote.Event"))
                    });
        } catch (NoSuchMethodException ex) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

}
