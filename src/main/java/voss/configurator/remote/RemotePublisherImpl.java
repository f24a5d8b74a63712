/*
 * Server-side base for remote event sources; its protected constructor requires subclassing, and
 * it exports itself through UnicastRemoteObject. Each subscriber stub is mapped to the client host
 * captured while its subscribe call runs. fireNotify pushes an event to every mapped subscriber
 * and drops those whose call fails. A departing client produces an "end client" line in the
 * ServerOperation log. All map access synchronizes on map_.
 */
package voss.configurator.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.RMIAAAClient;
import voss.configurator.aaa.User;

public class RemotePublisherImpl 
    extends UnicastRemoteObject
    implements Remote, RemotePublisher {


    private static final long serialVersionUID = 1L;
	/** 配信先とそのクライアントホストのマップ */
    private Map<RemoteSubscriber, String> map_ = new HashMap<RemoteSubscriber, String>();
    private Log log_ = LogFactory.getLog(RemotePublisherImpl.class);

    /**
     * @throws RemoteException
     */
    protected RemotePublisherImpl() throws RemoteException {
        // Exports this object on an anonymous port; failure surfaces as RemoteException.
        super();
    }

    /**
     * 配信先を接続元のクライアントホストと共にマップへ登録する。
     */	

	public void subscribe(RemoteSubscriber subscriber) throws RemoteException {
	    synchronized ( map_ ) {
	        try {
	            // getClientHost works only on a thread serving an RMI call, so a local call fails
	            // with ServerNotActiveException. That is rethrown as RemoteException carrying only
	            // its text. A repeated subscribe replaces the stored host.
	            map_.put(subscriber, RemoteServer.getClientHost());
	        } catch (ServerNotActiveException e) {
	            throw new RemoteException(e.toString());
	        }
	    }

	}

	public void unsubscribe(RemoteSubscriber subscriber) throws RemoteException {
	    synchronized (map_) {
	        // For a subscriber not in the map, remove returns null and that null host is logged.
	        outClientEndLog(map_.remove(subscriber));
	    }
	}

	/**
	 * Writes one comma-separated line: host, user name or empty when the user lookup returns null,
	 * then "end client" and "SUCCESS", for example "host1,,end client,SUCCESS".
	 */
	private void outClientEndLog(String clientHost) {
        User user = RMIAAAClient.getInstance().getUser(clientHost);
        StringBuffer buf = new StringBuffer();
        buf.append(clientHost);
        buf.append(",");
        buf.append(user == null ? "" : user.getName());
        buf.append(",");
        buf.append("end client");
        buf.append(",");
        buf.append("SUCCESS");
        LogFactory.getLog("ServerOperation").info(buf.toString());
    }


	/**
     * 配信先すべてにイベントを通知する。<BR>
     * 通知に失敗した配信先はマップから削除する。
     */
    protected void fireNotify(final Event event) {
        synchronized ( map_ ) {
            List<RemoteSubscriber> removeList = new ArrayList<RemoteSubscriber>();
            log_.debug("fireNotify:" + event);
            // Each call is a blocking RMI round trip made under the lock, so one slow subscriber
            // delays the rest and also blocks subscribe and unsubscribe.
            for ( RemoteSubscriber each : map_.keySet() ) {
                try {
                    log_.debug("fireNotify to " + each);
                    each.notifyEvent(this, event);
                } catch (RemoteException e) {
                    log_.warn("remove subscriber for failing fireNotify to " + each + " " + e);
                    outClientEndLog(map_.get(each));
                    removeList.add(each);
                }
            }
            // Failed subscribers are removed only after the loop, since removing from the map
            // during keySet iteration would throw ConcurrentModificationException.
            for ( RemoteSubscriber each : removeList ) {
                map_.remove(each);
            }
        }
        log_.debug("fireNotify finished :" + event);
    }
	
	/**
     * 呼び出した時点でマップにエントリした配信先に破棄イベントを通知し、<BR>
     * マップをクリアする。
     */
    public void destroy() throws RemoteException {
        synchronized (map_) {
            // fireNotify re-enters the same lock, which Java monitors allow. Subscribers still
            // present afterwards are cleared without an end-client log line.
            fireNotify(new DestroyRemotePublisherEvent());
            map_.clear();
        }
    }

    /**
     * Pings every subscriber and returns true if at least one call succeeds; an empty map gives
     * false, and unreachable subscribers are kept.
     */
    public boolean isExistSubscriber() {
        synchronized ( map_ ) {
            boolean result = false;
            for ( RemoteSubscriber each : map_.keySet() ) {
                try {
                    each.notifyEvent(this, new PingEvent());
                    result = true;
                } catch (RemoteException e) {
                }
            }
            return result;
        }
    }
}
