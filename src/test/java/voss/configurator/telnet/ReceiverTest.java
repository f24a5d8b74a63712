/*
 * Tests `ExpectReceiver`, which reads until a regular expression matches, and `LineReceiver`,
 * which reads until a rule accepts a line. Both turn telnet line ends into "\n", and the test ends
 * with a direct check of `TelnetStringNormalizer`.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

public class ReceiverTest extends TestCase {

	/**
	 * CR 単独の後のプロンプトも見つかり、一致した所で止まる(後のデータは Reader に残る)。
	 */
	public void testExpectAfterBareCR() throws Exception {
		PipedOutputStream out = new PipedOutputStream();
		Reader reader = new InputStreamReader(new PipedInputStream(out));
		out.write("login succeeded!!!\rhage>".getBytes());
		// The bare CR before the prompt comes back as "\n", and the prompt is still matched.
		assertEquals("login succeeded!!!\nhage>", new ExpectReceiver("[a-z]+>").receive(reader));
		out.write("x\r\nhage>".getBytes());
		// The second call sees only what followed the first match.
		assertEquals("x\nhage>", new ExpectReceiver("[a-z]+>").receive(reader));
		out.write("Password: ".getBytes());
		new ExpectReceiver("Password:").receive(reader);
		assertFalse(reader.ready());
	}

	public void testExpectEOF() throws Exception {
		// The match completes at the end of the input, so the text is returned.
		assertEquals("a\nhage>", new ExpectReceiver("[a-z]+>").receive(new StringReader("a\r\nhage>")));
		try {
			// End of input with no match is an `IOException`.
			new ExpectReceiver("[a-z]+>").receive(new StringReader("a\nb"));
			fail();
		} catch (IOException e) {
		}
	}

	/**
	 * 改行で終わっていない行も Rule に渡る。
	 */
	public void testLineReceiver() throws Exception {
		PipedOutputStream out = new PipedOutputStream();
		Reader reader = new InputStreamReader(new PipedInputStream(out));
		out.write("banner\r\nLogin: ".getBytes());
		// "Login: " never gets a line end, yet the rule sees it and ends the receive.
		String result = new LineReceiver(new LineReceiver.Rule() {
			public boolean isEnd(String line) {
				return line.indexOf("Login:") != -1;
			}
		}).receive(reader);
		assertEquals("banner\nLogin: ", result);
		// Traced: CR NUL gives "\n", the lone CR gives "\n", and CR LF gives "\n", so
		// "a\r\0b\r\r\n" becomes "a\nb\n\n".
		assertEquals("a\nb\n\n", TelnetStringNormalizer.normalize("a\r\0b\r\r\n"));
	}
}
