/*
 * Checks that RMIAAAClient binds a client host to the current thread only when the stub integrated
 * AAA server maps that host to a user, and that unbinding clears the binding. The test serves a
 * one-line users file on a free port, then empties that file to see a known host refused.
 */
package voss.configurator.aaa;

import java.io.File;

import junit.framework.TestCase;
import voss.configurator.document.DocumentUserFactory;
import voss.stub.aaa.IntegratedAAAServer;

public class RMIAAAClientTest extends TestCase {

	public void testBindToThread() throws Exception {
		File users = IntegratedAAAClientTest.write("aaa-users", "127.0.0.2 yamada\n");
		IntegratedAAAServer server = new IntegratedAAAServer(0, users);
		server.start();
		try {
			System.setProperty("aaa.url", "http://127.0.0.1:" + server.getPort());
			RMIAAAClient aaa = RMIAAAClient.getInstance();
			aaa.setUserFactory(new DocumentUserFactory(null));

			try {
				aaa.bindToThread("127.0.0.9");
				fail();
			} catch (AuthorizationFailedException expected) {
			}
			// A refused bind leaves no host bound to the thread and no user for that address.
			assertNull(aaa.getClientHost());
			assertNull(aaa.getUser("127.0.0.9"));

			aaa.bindToThread("127.0.0.2");
			assertEquals("127.0.0.2", aaa.getClientHost());
			assertEquals("yamada", aaa.getUser().getName());
			assertNotNull(aaa.getIntegratedAAAClient("127.0.0.2"));
			aaa.unbindFromThread();
			assertNull(aaa.getClientHost());

			// ログアウトしたアドレスは拒まれ、ユーザも消える
			new java.io.FileOutputStream(users).close();
			try {
				aaa.bindToThread("127.0.0.2");
				fail();
			} catch (AuthorizationFailedException expected) {
			}
			assertNull(aaa.getUser("127.0.0.2"));
		} finally {
			// Runs even when an assertion fails, so the server and the users file never outlive
			// the test.
			server.stop();
			users.delete();
		}
	}
}
