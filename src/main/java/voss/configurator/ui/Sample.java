/*
 * Command-line example that subscribes to DeviceKnowledgeService through a dispatcher on the local
 * loopback address and prints each selectable node name once the publisher is handed over. The
 * work happens in initialize, not in main; notifyEvent ignores later events.
 */
package voss.configurator.ui;

import java.rmi.RemoteException;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.ui.model.DeviceKnowledgeService;

/**
 * DeviceKnowledgeService を購読し、選択可能なノード名を出力するサンプル
 */
public class Sample implements Subscriber {

    public static void main(String[] args) {
        try {
            new RemoteEventDispatcher("127.0.0.1").subscribe(DeviceKnowledgeService.class, new Sample());
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (CantSubscribeException e) {
            e.printStackTrace();
        }
    }

    public void notifyEvent(Event event) {

    }

    public void initialize(Object publisher) {
        try {
            // The publisher arrives as Object and is cast to DeviceKnowledgeService; each
            // getSelectableNodeName call is remote, so a RemoteException ends the listing and is
            // only printed.
            for( String nodeName : ((DeviceKnowledgeService)publisher).getSelectableNodeName() ) {
                System.out.println(nodeName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
