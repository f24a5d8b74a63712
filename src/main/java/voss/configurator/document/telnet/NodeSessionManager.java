/*
 * Keeps a per-connect-method count of open sessions in one process-wide instance, so callers can
 * check a method's max session before connecting. isAvailable() compares the current count with
 * getMaxSession(). addNodeConnection() increments the count and removeNodeConnection() decrements
 * it, so each add should be paired with a remove. When disabled, isAvailable() returns true and
 * add does nothing, while remove still decrements existing entries.
 */
package voss.configurator.document.telnet;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NodeSessionManager implements Cloneable {
    private static Log log_ = LogFactory.getLog(NodeSessionManager.class);
    private static NodeSessionManager instance_ = null;

    private final HashMap<ConnectMethod,Integer> map_;
    private boolean isEnable_ = true;

    private NodeSessionManager() {
        map_ = new HashMap<ConnectMethod,Integer>(); 
    }

    public boolean isAvailable(final ConnectMethod connectMethod) {
        // Disabled means no limit is enforced.
        if (!isEnable_) return true;
        final Integer maxSession = connectMethod.getMaxSession();
        log_.debug("node session max:" + maxSession + " ipConnectMethod name:" + connectMethod);

        // A method without a max session is never limited.
        if (maxSession == null) {
            log_.debug("max session is null");
            return true;
        }
        
        log_.debug("session count :" + getSize(connectMethod));
        // With a max of 2, a count of 1 gives true and a count of 2 gives false.
        if (getSize(connectMethod) < connectMethod.getMaxSession().intValue()) {
            log_.debug("session available");
            return true;
        } else {
            log_.debug("session max");
            return false;
        }
    }
    private synchronized int getSize(ConnectMethod connectMethod) {
        if (!map_.containsKey(connectMethod)) {
            return 0;
        } else {
            return map_.get(connectMethod).intValue();
        }
    }

    public synchronized void addNodeConnection(ConnectMethod connectMethod) {
        if (!isEnable_) return;
        if (!map_.containsKey(connectMethod)) {
            // Seeding with 0 lets the increment below treat first and later adds alike.
            map_.put(connectMethod, new Integer(0));
        }

        log_.debug("addNodeConnection:" + map_.get(connectMethod));
        map_.put(connectMethod, new Integer(map_.get(connectMethod).intValue() + 1));
    }

    
    public synchronized void removeNodeConnection(ConnectMethod connectMethod) {
        log_.debug("removeNodeConnection:" + map_.get(connectMethod));
        if (map_.containsKey(connectMethod)) {
            final int n = map_.get(connectMethod).intValue() - 1;

            // The entry is dropped when its count reaches zero, so the map only holds positive
            // counts and getSize() falls back to 0.
            if (n == 0) {
                map_.remove(connectMethod);
            } else {
                map_.put(connectMethod, new Integer(n));
            }
        }        
    }

    public void setEnable(boolean f) {
        isEnable_ = f;
    }

    public static synchronized NodeSessionManager getInstance() {
        if (instance_ == null) {
            instance_ = new NodeSessionManager();
        }
        return instance_;
    }
}
