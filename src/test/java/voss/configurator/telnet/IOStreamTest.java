/*
 * Tests `WaitIOStream`'s pause after each enter key and `TelnetIOStream`'s rejection of a null
 * address.
 */
package voss.configurator.telnet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import junit.framework.TestCase;

public class IOStreamTest extends TestCase {

	/**
	 * エンターごとに待つ(CR LF は 1 回)。
	 */
	public void testEnterSendWait() throws Exception {
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// The inner `ProxyIOStream` writes straight into `sent`, and the pause is timed around one
		// `write` call.
		OutputStream out = new WaitIOStream(new ProxyIOStream(new ByteArrayInputStream(new byte[0]), sent, null), 0, 200)
				.getOutputStream();
		long start = System.currentTimeMillis();
		out.write("ab\r\ncd\r".getBytes());
		long elapsed = System.currentTimeMillis() - start;
		assertEquals("ab\r\ncd\r", sent.toString());
		// "ab\r\ncd\r" holds two enters, CR LF counted once plus the trailing CR, so two pauses of
		// 200 give the 400 lower bound.
		assertTrue("" + elapsed, elapsed >= 400 && elapsed < 600);
	}

	/**
	 * 名前解決できなかったアドレス(null)は IOException(MultiConnector が次の接続方法に進む)。
	 */
	public void testUnresolvedAddress() throws Exception {
		try {
			// A null address must throw `IOException` from the constructor.
			new TelnetIOStream(null, null, 23);
			fail();
		} catch (IOException e) {
		}
	}
}
