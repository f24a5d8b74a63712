/*
 * Keeps a set of local subscribers and delivers each fired event to them on the Swing event
 * dispatch thread.
 */
package voss.configurator.ui.sample;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import voss.configurator.remote.Event;
import voss.configurator.remote.Subscriber;

public class ModelSample {

	/**
	 * リスナー.
	 */
	private Set subscriber = new HashSet();

	/**
	 * The subscriber is added before initialize runs, so events fired during initialize reach it.
	 * Subscribing the same object again calls initialize again.
	 */
	public void subscribeLocal(Subscriber aSubscriber) {
		subscriber.add(aSubscriber);
		aSubscriber.initialize(this);
	}

	/**
	 * The set is iterated when the queued task runs, not when fireEvent is called.
	 */
	protected void fireEvent(final Event e) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Iterator iterator = subscriber.iterator();
				while (iterator.hasNext()) {
					Subscriber subscriber = (Subscriber) iterator.next();
					subscriber.notifyEvent(e);
				}
			}
		});
	}
}
