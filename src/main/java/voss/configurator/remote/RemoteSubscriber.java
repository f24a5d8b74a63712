/*
 * Remote callback contract that RemoteEventDispatcher implements and RemotePublisherImpl invokes,
 * passing itself as the source.
 */
package voss.configurator.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RemoteEventDispatcherがサブジェクトとする
 * RemotePublisherからの結果配信を受けるためのインタフェースです。
 */

public interface RemoteSubscriber extends Remote{
    public void notifyEvent(RemotePublisher subscribable, Event event)throws RemoteException;
}
