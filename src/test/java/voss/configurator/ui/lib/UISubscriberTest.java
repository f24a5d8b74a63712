package voss.configurator.ui.lib;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

import voss.configurator.remote.Event;
import voss.configurator.remote.RemotePublisher;
import voss.configurator.remote.RemotePublisherImpl;
import voss.configurator.ui.model.TextAppendEvent;

/**
 * A client without windows (console, web telnet) reads what its subscribers collected as soon as
 * the server's run ends, so each event must be handled before the server's notify call returns.
 * The server's liveness ping must not reach the subscriber.
 */
public class UISubscriberTest extends TestCase {

	public void testDeliveredBeforeNotifyReturnsAndPingIgnored() throws Exception {
		Publisher publisher = new Publisher();
		Collector collector = new Collector();
		try {
			// Subscribing through the stub, as a client does, lets the publisher record the
			// client host.
			((RemotePublisher) RemoteObject.toStub(publisher)).subscribe(collector);
			for (int i = 0; i < 20; i++) {
				publisher.fire(new TextAppendEvent("line" + i + "\n"));
				assertEquals(i + 1, collector.events.size());
			}
			assertTrue(publisher.isExistSubscriber());
			assertEquals(20, collector.events.size());
			assertEquals("line19\n", ((TextAppendEvent) collector.events.get(19)).getAppendText());
		} finally {
			UnicastRemoteObject.unexportObject(publisher, true);
			UnicastRemoteObject.unexportObject(collector, true);
		}
	}

	private static class Publisher extends RemotePublisherImpl {
		private static final long serialVersionUID = 1L;

		Publisher() throws RemoteException {
		}

		void fire(Event event) {
			fireNotify(event);
		}
	}

	private static class Collector extends UISubscriber {
		private static final long serialVersionUID = 1L;
		final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

		Collector() throws RemoteException {
		}

		@Override
		public void notifyEvent(Event event) {
			events.add(event);
		}
	}
}
