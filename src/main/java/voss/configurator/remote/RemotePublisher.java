/*
 * Remote contract of an event source: subscribers register and deregister their own callback stub,
 * and destroy ends the source. RemotePublisherImpl sends a DestroyRemotePublisherEvent on destroy.
 */
package voss.configurator.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RemoteEventDispatcherの購読対象となるリモートインタフェースです。
 */
public interface RemotePublisher extends Remote {

    public void subscribe(RemoteSubscriber subscriber)
            throws RemoteException;

    public void unsubscribe(RemoteSubscriber subscriber)
            throws RemoteException;

    /**
     * 本オブジェクトの終了時に呼び出し、購読者に終了を通知します。
     * @throws RemoteException
     */
    public void destroy()
    throws RemoteException;
}
