/*
 * Runs an RMI publisher and a subscriber in the same process to check that a value set on the
 * server reaches the subscriber. The server object binds itself in a registry on port 1099, the
 * dispatcher subscribes the view by the server's interface class, and set fires a notification
 * whose handler reads the value back through the view's stored reference.
 */
package voss.configurator.ui;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.RemotePublisherImpl;
import voss.configurator.remote.Subscriber;

/**
 * とりあえず、何はなくとも動きを見てみる
 */
public class RemoveEventDispatcherTest extends TestCase {

    public RemoveEventDispatcherTest(String arg0) {
        super(arg0);
    }

    public static void main(String[] args) {
        TestRunner.run(RemoveEventDispatcherTest.class);
    }

    /**
     * publish してもらえるかな
     */
    public void testSubscribe() throws Exception {
        // Constructing the server binds it into the registry, so this must happen before subscribe
        // looks it up.
        RemoveEventDispatcherTestServer serverModel = new RemoveEventDispatcherTestServerImpl();
        RemoteEventDispatcher target = new RemoteEventDispatcher("127.0.0.1");

        RemoveEventDispatcherTestView view = new RemoveEventDispatcherTestView();
        
        // The subscribe call passes the same interface class whose name the server was bound
        // under.
        target.subscribe(RemoveEventDispatcherTestServer.class, view);
        // The test method itself asserts nothing; the check runs in the view's notifyEvent when
        // this set fires its notification.
        serverModel.set(10);
    
    }

    /**
     * モデルへのビュー
     */
    private class RemoveEventDispatcherTestView implements Subscriber {
        private RemoveEventDispatcherTestServer model_;
        public void initialize(Object subscribable) {
            // The publisher given at subscription is kept so that notifyEvent can query the
            // server.
            model_ = (RemoveEventDispatcherTestServer) subscribable;
        }

        public void notifyEvent(Event event) {
            try {
                // Reads the value back from the server, so it passes only if set stored 10 before
                // notifying.
                assertEquals(10, model_.get());
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * サーバーモデルのインターフェース
     */
    private interface RemoveEventDispatcherTestServer extends Remote {
        void set(int n) throws RemoteException;
        int get() throws RemoteException;
    }
    
    /**
     * サーバーモデルの実装
     */
    private class RemoveEventDispatcherTestServerImpl extends RemotePublisherImpl implements RemoveEventDispatcherTestServer {
        private int n_;
        protected RemoveEventDispatcherTestServerImpl() throws Exception {
            Registry registry;
            try {
                // Creating a registry fails if one already runs on 1099 in this JVM or elsewhere;
                // the existing one is then looked up and used.
                registry = LocateRegistry.createRegistry(1099);
            } catch(Exception e) {
                registry = LocateRegistry.getRegistry(1099);
            }
            registry.bind(RemoveEventDispatcherTestServer.class.getName(), this);
            System.out.println("server start");
        }
        public void set(int n) {
            n_ = n;
            // The value is stored before notifying, so subscribers that call get inside
            // notifyEvent already see the new value; the event object passed is null.
            super.fireNotify(null);
        }
        public int get() {
            return n_;
        }
    }
}
