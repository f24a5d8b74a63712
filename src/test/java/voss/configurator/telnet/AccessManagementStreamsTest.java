/*
 * Checks three streams used between the configurator and the access management relay. One filters
 * relay input down to plain text, one is the server side of telnet option negotiation, and one is
 * an output buffer that delivers without an explicit flush.
 */
package voss.configurator.telnet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * 中継サーバ(AMS)との間で使うストリーム。
 */
public class AccessManagementStreamsTest extends TestCase {
	/**
	 * Telnet command codes as unsigned ints; `bytes` narrows them to signed bytes.
	 */
	private static final int IAC = 255, SB = 250, SE = 240, WILL = 251, DO = 253;

	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	/**
	 * AMS のエコー(ESC [ @ 文字、CR LF)と交渉が落ち、CR LF は 1 文字になる。CR の後は先読みしない。
	 */
	public void testConfiguratorSuitableInputStream() throws Exception {
		// The input has negotiation (WILL 1, then SB 24 1 SE), two escape sequences (ESC [ @ and
		// ESC [ 1 2 C), then "k", CR LF, "o", a bare CR and "x".
		ByteArrayInputStream src = new ByteArrayInputStream(bytes(IAC, WILL, 1, IAC, SB, 24, 1, IAC, SE,
				0x1b, '[', '@', 'l', 0x1b, '[', '1', '2', 'C', 'k', '\r', '\n', 'o', '\r', 'x'));
		ConfiguratorSuitableInputStream in = new ConfiguratorSuitableInputStream(src);
		StringBuilder buf = new StringBuilder();
		// Four reads give "l", "k", "\n" for the CR LF pair, and "o".
		for (int i = 0; i < 4; i++) {
			buf.append((char) in.read());
		}
		assertEquals("lk\no", buf.toString());
		// A bare CR also reads as "\n", and "x" is still in the source, so nothing was read past
		// the CR.
		assertEquals('\n', in.read());
		assertEquals('x', src.read());
	}

	/**
	 * 文字単位モードを申し出て、端末種別を求め、届いた端末の情報を記録する。
	 */
	public void testServerNegotiation() throws Exception {
		// The pipe plays the connecting client, and `sent` records everything the server writes
		// back.
		PipedOutputStream client = new PipedOutputStream();
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		TelnetServerNegotiateInputStream in = new TelnetServerNegotiateInputStream(new PipedInputStream(client), sent);
		// The opening offer is WILL 1, WILL 3, DO 24 and DO 31.
		in.doCharacterModeInit();
		assertTrue(Arrays.equals(bytes(IAC, WILL, 1, IAC, WILL, 3, IAC, DO, 24, IAC, DO, 31), sent.toByteArray()));
		// The client agrees, then sends its window size (width 0 132, height 0 40) and its
		// terminal type "xterm" as subnegotiations, and then the data byte "a".
		client.write(bytes(IAC, DO, 1, IAC, DO, 3, IAC, WILL, 24, IAC, WILL, 31, IAC, SB, 31, 0, 132, 0, 40, IAC, SE,
				IAC, SB, 24, 0, 'x', 't', 'e', 'r', 'm', IAC, SE, 'a'));
		// The first read returns "a", so every negotiation byte before it has been consumed.
		assertEquals('a', in.read());
		// Once the client says WILL 24, the server adds only SB 24 1 SE to what it sent, the
		// request for the terminal type.
		assertTrue(Arrays.equals(bytes(IAC, WILL, 1, IAC, WILL, 3, IAC, DO, 24, IAC, DO, 31, IAC, SB, 24, 1, IAC, SE),
				sent.toByteArray()));
		assertEquals("xterm", in.getTelnetTermInfo().getTerminalType());
		assertEquals(132, in.getTelnetTermInfo().getWidth());
		assertEquals(40, in.getTelnetTermInfo().getHeight());
	}

	/**
	 * flush されない 1 バイトの書き込みも、間もなく相手に届く。
	 */
	public void testConcurrentBufferedOutputStreamFlushesItself() throws Exception {
		ByteArrayOutputStream dest = new ByteArrayOutputStream();
		// Two bytes stay far below the 8192 buffer size, so only the stream's own delivery can get
		// them to `dest`.
		ConcurrentBufferedOutputStream out = new ConcurrentBufferedOutputStream(dest, 8192);
		out.write('a');
		out.write('b');
		long end = System.currentTimeMillis() + 5000;
		// Polls every 10 ms for up to 5 seconds.
		while (dest.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals("ab", dest.toString());
		out.close();
	}
}
