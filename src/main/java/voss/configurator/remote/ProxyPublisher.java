/*
 * Local publisher that stands in for one remote publisher, holding its RMI stub and fanning
 * relayed events out to local subscribers.
 */
package voss.configurator.remote;

/**
 * RemotePublisherからの配信をVOSS Client上の購読者へ中継するPublisherです。
 * 購読者の初期化にはRemotePublisherのStubが渡されます。
 */
public class ProxyPublisher extends Publisher{

    private final RemotePublisher remote_;

    public ProxyPublisher(RemotePublisher remote) {
        remote_ = remote;
    }

    /**
     * initialize runs before the add and receives the remote stub instead of this proxy, so a
     * subscriber whose initialize throws is never registered.
     */
    public void subscribe(final Subscriber subscriber) {
        subscriber.initialize(remote_);
        subscriberSet.add(subscriber);
    }

    protected RemotePublisher getRemotePublisher () {
        return remote_;
    }

    public void fireNotify(Event e) {
        super.fireNotify(e);
    }

    /**
     * Clears only the local subscribers; RemoteEventDispatcher.unsubscribe removes the remote
     * registration separately.
     */
    public void unsubscribeAll(){
    	subscriberSet.clear();
    }
}
