/*
 * Fakes the access management server with a loopback `ServerSocket`, so
 * `AMSSubscriber.getInstance` connects its management session there. Closing the accepted socket
 * ends that session. The listener then asks for an instance again, and the test checks that it got
 * a fresh subscriber, which connects once more.
 */
package voss.configurator.server.amstransport;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

public class AMSSubscriberTest extends TestCase {

	/**
	 * A listener that reconnects when the management session ends gets a new subscriber, not the
	 * one whose session has just closed.
	 */
	public void testReconnectOnManagementSessionDisconnected() throws Exception {
		// Port 0 picks a free port, with a backlog of 5 on the loopback address only.
		ServerSocket ams = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		try {
			// Both properties are set before the first `getInstance`, which connects to this
			// socket.
			System.setProperty("ams.address", "127.0.0.1");
			System.setProperty("ams.managementPort", String.valueOf(ams.getLocalPort()));
			final AMSSubscriber first = AMSSubscriber.getInstance();
			// Without the timeout, a subscriber that never connects would block `accept` forever.
			ams.setSoTimeout(10000);
			Socket session = ams.accept();
			// The listener runs on another thread, so the array carries its result and the latch
			// marks that it ran.
			final AMSSubscriber[] reconnected = new AMSSubscriber[1];
			final CountDownLatch done = new CountDownLatch(1);
			first.addListener(new AMSNotificationListener() {
				public void nodeDisconnected(NodeDisconnectEvent e) {
				}

				public void managementSessionDisconnected(ManagementSessionDisconnectedEvent e) {
					try {
						reconnected[0] = AMSSubscriber.getInstance();
					} catch (Exception ex) {
						// reconnected stays null
					}
					done.countDown();
				}
			});
			// Closing the server end is what the subscriber sees as the session ending.
			session.close();
			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertNotNull(reconnected[0]);
			assertNotSame(first, reconnected[0]);
			// Accepting once more shows the new subscriber did connect.
			ams.accept().close();
		} finally {
			ams.close();
		}
	}
}
