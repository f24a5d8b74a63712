/*
 * Each test starts the IntegratedAAAServer stub on port 0, which lets the system pick a free port,
 * with a temporary users file. It points the aaa.url system property at that port and clears the
 * static host-user list before and after. The tests cover lookup by IP address, display-name
 * fallback, host-list precedence, a missing host-list file and a stopped server.
 */
package voss.configurator.aaa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import junit.framework.TestCase;
import voss.configurator.document.DocumentUserFactory;
import voss.stub.aaa.IntegratedAAAServer;

/**
 * 統合AAAサーバの代わりを空きポートで起動して問い合わせる。
 */
public class IntegratedAAAClientTest extends TestCase {
	private IntegratedAAAServer server_;
	private File users_;

	protected void setUp() throws Exception {
		// Each line holds an address, a user name and an optional display name made of the rest of
		// the line.
		users_ = write("aaa-users", "127.0.0.2 yamada 山田 太郎\n127.0.0.3 suzuki\n");
		server_ = new IntegratedAAAServer(0, users_);
		server_.start();
		// The URL uses the port the server actually bound.
		System.setProperty("aaa.url", "http://127.0.0.1:" + server_.getPort() + "/");
		// The host-user list is static, so it is cleared to keep one test's setting out of the
		// next.
		IntegratedAAAClient.setHostUserList(null);
	}

	protected void tearDown() throws Exception {
		server_.stop();
		users_.delete();
		IntegratedAAAClient.setHostUserList(null);
	}

	static File write(String name, String text) throws IOException {
		File file = File.createTempFile(name, ".txt");
		// Written as UTF-8 so the non-ASCII display name survives.
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		w.write(text);
		w.close();
		return file;
	}

	public void testLoggedIn() throws Exception {
		IntegratedAAAClient client = new IntegratedAAAClient(new DocumentUserFactory(null));
		assertTrue(client.isLoggedIn("127.0.0.2"));
		assertEquals("yamada", client.getUser().getName());
		assertEquals("山田 太郎", client.getUser().getDisplayName());
		assertEquals("127.0.0.2", client.getIpAddress());

		// 表示名が無ければユーザ名
		assertTrue(client.isLoggedIn("127.0.0.3"));
		assertEquals("suzuki", client.getUser().getDisplayName());

		// An unknown address returns false and also leaves getUser null, clearing the previous
		// user.
		assertFalse(client.isLoggedIn("127.0.0.9"));
		assertNull(client.getUser());
		client.close();
	}

	public void testHostUserListTakesPrecedence() throws Exception {
		File list = write("hostuser", "127.0.0.2 tanaka\n127.0.0.8 sato\n");
		try {
			IntegratedAAAClient.setHostUserList(new HostUserList(list.getPath()));
		} finally {
			// The file is deleted before any lookup, so the lookups below rely on what the
			// constructor already read.
			list.delete();
		}
		IntegratedAAAClient client = new IntegratedAAAClient(new DocumentUserFactory(null));
		assertTrue(client.isLoggedIn("127.0.0.2"));
		assertEquals("tanaka", client.getUser().getName());
		assertTrue(client.isLoggedIn("127.0.0.8"));
		assertEquals("sato", client.getUser().getName());
		// An address missing from the host list falls back to the server.
		assertTrue(client.isLoggedIn("127.0.0.3"));
		assertEquals("suzuki", client.getUser().getName());
	}

	public void testMissingHostUserList() throws Exception {
		try {
			// A missing list file makes the constructor throw FileNotFoundException.
			new HostUserList("tmp/no-such-host-user-list");
			fail();
		} catch (java.io.FileNotFoundException expected) {
		}
	}

	public void testServerDown() throws Exception {
		// With the server stopped, isLoggedIn must throw IOException instead of answering false.
		server_.stop();
		IntegratedAAAClient client = new IntegratedAAAClient(new DocumentUserFactory(null));
		try {
			client.isLoggedIn("127.0.0.2");
			fail();
		} catch (IOException expected) {
		}
	}
}
