/*
 * Client-side RMI callback object that connects local subscribers to remote publishers found in
 * the RMI registry of one server host. The first subscribe for a publisher class name looks the
 * publisher up, registers this dispatcher with it and caches a ProxyPublisher under that name.
 * Later subscribes for the same name reuse the cached proxy. Remote notifyEvent calls are matched
 * to proxies by class and re-delivered on the Swing event thread. The proxy map is the shared
 * state and every access synchronizes on it. Group records the classes subscribed between
 * startRecordSubscriberGroup and endRecordSubscriberGroup, so destroyGroup can unsubscribe them
 * together.
 */
package voss.configurator.remote;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RemoteEventPublisherからの変更情報配信をVOSS Client上の各オブジェクトに個別配信するクラスです。
 * 本クラスに各VOSS Client上オブジェクトは、削除<code>unsubscribe()</code>と共に、自動サーバ接続時など
 * <code>subscribe()</code>による再度の購読が必要となります。
 * また、<code>startRecordSubscriberGroup</code>以降で対象のRMIをsubscribeし、
 * <code>destroyGroup</code>によって一括でunsubscribeする使い方が可能です。
 */
public class RemoteEventDispatcher extends UnicastRemoteObject implements RemoteSubscriber {

    private static Log log_ = LogFactory.getLog(RemoteEventDispatcher.class);
    /**
     * Host part of every registry URL, built as "//" + host + "/" + class name, for example
     * "//server1/pkg.FooPublisher".
     */
    private final String serverHostAddress_;
    /**
     * RemotePublisherのクラス名ごとにProxyPublisherを作成し、購読者は
     * ProxyPublisherからの配信結果を受け取ります。
     */
    private final Map<String, ProxyPublisher> proxyPublisherMap_ = new HashMap<String, ProxyPublisher>();

    /**
     * Holds the recording state; it is not guarded by the map lock.
     */
    private final Group group_ = new Group();

    /**
     * @param serverHostAddress
     */
    public RemoteEventDispatcher(String serverHostAddress)
            throws RemoteException {
        // The implicit UnicastRemoteObject constructor exports this object, which is why
        // construction can throw RemoteException.
        serverHostAddress_ = serverHostAddress;
    }

    /* (non-Javadoc)
     * @see voss.configurator.remote.RemoteSubscriber#notifyEvent(voss.configurator.remote.RemotePublisher, voss.configurator.remote.Event)
     */
    public void notifyEvent(RemotePublisher subscribable, Event event) throws RemoteException {
        // Matching uses the runtime class of the caller's argument, so every proxy whose stored
        // stub is an instance of that class receives the event, not only the sender's proxy.
        notifyEvent(subscribable.getClass(), event);
    }

    /**
     * 購読するRemotePublisherClassの結果配信をEDT上で転送します。
     * 配信したイベントが<code>DestroyRemotePublisherEvent</code>の場合には、publisherMapの該当エントリ
     * を削除します。
     * @param remotePublisherClass RemotePublisherの最終のClassをさします。
     * @param event
     */
    public void notifyEvent(Class remotePublisherClass, Event event) throws RemoteException {

        log_.debug("notifyEvent:" + event + " from:" + remotePublisherClass.getName());
        // The lock is held for the whole scan, so subscribe and unsubscribe wait until delivery
        // has been queued.
        synchronized ( proxyPublisherMap_ ) {
        for ( Iterator i = proxyPublisherMap_.values().iterator(); i.hasNext(); ) {
            ProxyPublisher p = (ProxyPublisher)i.next();
            // isInstance also matches subclasses of remotePublisherClass, not only the exact
            // class.
            if ( remotePublisherClass.isInstance(p.getRemotePublisher()) ) {
                notifyEvent(event, p);
                if ( event instanceof DestroyRemotePublisherEvent ) {
                    // Removal goes through the iterator to avoid ConcurrentModificationException;
                    // a later subscribe for that class performs a fresh lookup.
                    i.remove();
                }
            }
        }
        }
    }

    private void notifyEvent(final Event event, final ProxyPublisher p) {
        // invokeLater only queues the work, so the remote call returns before any local subscriber
        // runs, and subscribers run in the queue's order on the event thread.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                p.fireNotify(event);
            }
        });
    }

    /**
     * 各VOSS Client上のオブジェクトを
     * subscriberとして登録します。本subscriberはRemotePublisherClass毎にProxyPublisherに
     * 格納されます。
     * @param remotePublisherClass RemotePublisherの最終のクラス
     * @param subscriber 配信を受け取る購読者
     * @return remotePublisherClassのRemotePublisher
     * @throws CantSubscribeException
     */
    public RemotePublisher subscribe(Class remotePublisherClass, Subscriber subscriber)
            throws CantSubscribeException{
        log_.debug("subscribe:" + remotePublisherClass.getName() + " subscriber:" + subscriber);

        // May perform an RMI lookup and remote subscribe; if it throws CantSubscribeException the
        // subscriber is neither added nor recorded in the group.
        ProxyPublisher proxyPublisher = getProxyPublisher(remotePublisherClass.getName());
        proxyPublisher.subscribe(subscriber);
        // Recorded only while a group is active; the set collapses repeated subscribes of the same
        // class.
        group_.add(remotePublisherClass);
        return proxyPublisher.getRemotePublisher();
    }

    /**
     * 登録済RemotePublisherClassに対してsubscribeした購読者をすべて解除し、
     * 対象RemotePublisherからも<code>RemoteEventDispatcher</code>の購読を解除します。
     */
    public void unsubscribe(Class remotePublisherClass) {
        ProxyPublisher p;
        // The proxy is cleared and removed inside the lock, but the remote unsubscribe below runs
        // outside it, so a slow network call does not block other map users.
        synchronized ( proxyPublisherMap_ ) {
        if ( !proxyPublisherMap_.containsKey(remotePublisherClass.getName()) ) {
            throw new IllegalArgumentException("remotePublisherClass '" + remotePublisherClass + "' not subscribed");
        }
        p = proxyPublisherMap_.get(remotePublisherClass.getName());
        p.unsubscribeAll();
        proxyPublisherMap_.remove(remotePublisherClass.getName());
        }
        log_.debug("unsubscribe: "+ remotePublisherClass.getName());
        // A failure here is only logged; the local entry is already gone, so the server side may
        // keep calling until its own notify fails.
        try {
            p.getRemotePublisher().unsubscribe(this);
        } catch (RemoteException e) {
            log_.error("cannot unsubscribe",e);
        }
    }

    private ProxyPublisher getProxyPublisher (String remotePublisherClassName) throws CantSubscribeException{
        synchronized ( proxyPublisherMap_ ) {
        // Create-if-absent under the lock, so concurrent subscribes for one class create only one
        // proxy and one remote registration; a failed creation leaves the map unchanged.
        if ( !proxyPublisherMap_.containsKey(remotePublisherClassName) ) {
            proxyPublisherMap_.put(remotePublisherClassName, createProxyPublisher(remotePublisherClassName));
        }
        return proxyPublisherMap_.get(remotePublisherClassName);
        }
    }

    private ProxyPublisher createProxyPublisher (String remotePublisherClassName) throws CantSubscribeException{
        RemotePublisher remote = null;
        try {
            log_.debug("RMI Naming.lookup " + serverHostAddress_ + "/" + remotePublisherClassName);
            // The registry binding name must equal the fully qualified class name passed to
            // subscribe.
            Object o = Naming.lookup("//" + serverHostAddress_ + "/" + remotePublisherClassName);
            log_.debug("Naming.lookup result:" + o.getClass().getName());
            remote = (RemotePublisher)o;
            // Passes this exported object so the server can call notifyEvent back. A
            // ClassCastException from the cast above is also caught below and wrapped.
            remote.subscribe(this);
        } catch (Exception e) {
            throw new CantSubscribeException(e);
        }
        return new ProxyPublisher(remote);
    }

    /**
     * RemotePublisherClassに対するsubscribeをグループとして記録し始めます。
     */
    public void startRecordSubscriberGroup () {
        // Throws IllegalStateException while a recording is active; otherwise it clears the
        // previously recorded classes, including any never passed to destroyGroup.
        group_.startRecord();
    }

    /**
     * 現在のグループへの記録を完了させます。
     */
    public void endRecordSubscriberGroup () {
        // Calling this without a matching startRecordSubscriberGroup is rejected.
        if ( !group_.isActive() ) {
            throw new IllegalStateException("not active group");
        }
        group_.endRecord();
    }

    /**
     * グループに登録された<code>RemotePublisherClass</code>に対して
     * <code>unsubscribe</code>を行います。
     */
    public void destroyGroup () {
        // Recorded classes that are no longer subscribed are skipped, and the set is cleared.
        group_.destroy();
    }


    /**
     * A non-static inner class, so destroy can call the enclosing unsubscribe and share log_.
     */
    private class Group{
        private boolean isActive_;
        private final Set<Class> set_ = new HashSet<Class>();

        /**
         * Outside a recording, classes are silently ignored.
         */
        private void add (Class publisherClass) {
            if ( isActive() ) {
                set_.add(publisherClass);
            }
        }

        private boolean isActive () {
            return isActive_;
        }

        private void startRecord() {
            if ( isActive() ) {
                throw new IllegalStateException();
            }
            // Starting a new recording forgets classes recorded earlier.
            set_.clear();
            isActive_ = true;
        }

        private void endRecord() {
            // The recorded set stays intact, so destroyGroup can still unsubscribe it after
            // recording ends.
            isActive_ = false;
        }

        /**
         * isActive_ is not reset here, so destroying during an active recording leaves recording
         * on.
         */
        private void destroy() {
            log_.debug("unsubscribe " + set_.size() + " remote publisher classes");
            for ( Class each : set_ ) {
                try {
                    unsubscribe(each);
                } catch (IllegalArgumentException e) {
                    log_.debug("already unsubscribed: " + each.getName());
                }
            }
            set_.clear();
        }


    }
}
