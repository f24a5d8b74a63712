/*
 * In-process event fan-out: subscribers are kept in a set and each gets notifyEvent in turn.
 */
package voss.configurator.remote;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * VOSS Client単体でのイベント配信に使用されます。
 */
public class Publisher {

    /**
     * Shared with ProxyPublisher; as a HashSet it ignores duplicates, yet subscribe still calls
     * initialize again on a repeated subscriber.
     */
    protected final Set subscriberSet = new HashSet();

    public void subscribe(Subscriber subscriber){
        subscriberSet.add(subscriber);
        subscriber.initialize(this);
    }

    protected void fireNotify(final Event event) {
			// 登録されたリスナのループ内で、リスナが解除されると
			//　ConcurrentModificationExceptionが発生する
			// このため、　リスナのループを行う前にセットをコピーする

        List addCloneSet = new ArrayList(subscriberSet);
        Iterator i = addCloneSet.iterator();
        while ( i.hasNext() ) {
            Subscriber s = (Subscriber)i.next();
            s.notifyEvent(event);
        }

    }
}
