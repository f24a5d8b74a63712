/*
 * RemoteEventDispatcher subclass that drops every published event and returns no publisher on
 * subscription, for use where a dispatcher object is required but no communication should take
 * place.
 */
package voss.configurator.ui;

import java.rmi.RemoteException;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.RemotePublisher;
import voss.configurator.remote.Subscriber;

/**
 * 通信しないEventDispatcher
 */
public class NullRemoteEventDispatcher extends RemoteEventDispatcher {

    public NullRemoteEventDispatcher() throws RemoteException {
        // Passes null as the server address to the superclass constructor.
        super(null);
    }

    @Override
    public void notifyEvent(RemotePublisher subscribable, Event event) throws RemoteException {
//        何もしない
    }

    @Override
    public RemotePublisher subscribe(Class remotePublisherClass, Subscriber subscriber) throws CantSubscribeException {
        // Callers get null instead of a publisher, so they must not call methods on the result.
        return null;
    }

}
