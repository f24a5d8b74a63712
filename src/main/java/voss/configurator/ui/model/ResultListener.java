/*
 * Remote callback, obtained from DialogEvent.getResultListener, that receives the result string
 * and detail text for that dialog event.
 */
package voss.configurator.ui.model;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * UIからのイベントレスポンスを受けるためのインターフェース。
 *
 */
public interface ResultListener 
  extends 
    Remote
{
	public void notifyResult(voss.configurator.ui.model.DialogEvent event,
                           String result, String detail)
    throws RemoteException;
}
