package voss.configurator.telnet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;

import junit.framework.TestCase;

public class TelnetSocketTest extends TestCase {
	/**
	 * Telnet command codes; `bytes` narrows them to signed bytes.
	 */
	private static final int IAC = 255, SB = 250, SE = 240, WILL = 251, WONT = 252, DO = 253, DONT = 254;

	private PipedOutputStream node_;
	private ByteArrayOutputStream sent_;

	/**
	 * The pipe plays the node, `sent_` records the socket's replies, and a null term means no
	 * terminal information.
	 */
	private InputStream open(TelnetTermInfo term) throws Exception {
		node_ = new PipedOutputStream();
		PipedInputStream in = new PipedInputStream(node_);
		sent_ = new ByteArrayOutputStream();
		return new TelnetSocket(new ProxyIOStream(in, sent_, null), term).getInputStream();
	}

	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	/**
	 * 交渉は入力から消え、端末種別とウィンドウの大きさは利用者のものを答える。IAC IAC は 0xFF。
	 */
	public void testNegotiationWithTermInfo() throws Exception {
		TelnetTermInfo term = new TelnetTermInfo();
		term.setTerminalType("vt100");
		// A height of 255 equals IAC, so it must be sent doubled in the window size reply.
		term.setWindowSize(80, 255);
		InputStream in = open(term);
		// The node asks DO 24 and DO 31, offers WILL 1, asks DO 39, sends an escaped 0xFF as IAC
		// IAC, and requests the terminal type with SB 24 1 SE.
		node_.write(bytes('a', IAC, DO, 24, IAC, DO, 31, IAC, WILL, 1, IAC, DO, 39, 'b', IAC, IAC,
				IAC, SB, 24, 1, IAC, SE, 'c'));
		byte[] buf = new byte[100];
		int n = in.read(buf, 0, buf.length);
		assertEquals("ab\u00ffc", new String(buf, 0, n, "ISO-8859-1"));
		// Expected replies in order are WILL 24, WILL 31, the window size 0 80 0 255 with 255
		// doubled, DO 1, WONT 39 for the unsupported option, and the terminal type "vt100" in SB
		// 24 0.
		assertTrue(Arrays.equals(bytes(IAC, WILL, 24, IAC, WILL, 31, IAC, SB, 31, 0, 80, 0, 255, 255, IAC, SE,
				IAC, DO, 1, IAC, WONT, 39, IAC, SB, 24, 0, 'v', 't', '1', '0', '0', IAC, SE), sent_.toByteArray()));
		// 同じ要求には二度答えない
		node_.write(bytes(IAC, DO, 24, 'd'));
		// The repeated DO 24 must leave the reply count unchanged.
		int before = sent_.size();
		assertEquals('d', in.read());
		assertEquals(before, sent_.size());
	}

	/**
	 * 端末の情報がなければ断る。交渉だけが届いているとき available() は 0、read は手元の分だけ返す。
	 */
	public void testRefuseAndAvailable() throws Exception {
		InputStream in = open(null);
		// With no terminal information, DO 24 is answered with WONT 24, while WILL 3 is still
		// accepted with DO 3.
		node_.write(bytes(IAC, DO, 24, IAC, WILL, 3));
		// Only negotiation has arrived, so no data is counted as available.
		assertEquals(0, in.available());
		assertTrue(Arrays.equals(bytes(IAC, WONT, 24, IAC, DO, 3), sent_.toByteArray()));
		node_.write(bytes('x', 'y'));
		assertTrue(in.available() > 0);
		byte[] buf = new byte[100];
		assertEquals(2, in.read(buf, 0, buf.length));
		// 相手が DONT を送っても、有効でなければ答えない
		node_.write(bytes(IAC, DONT, 24, 'z'));
		assertEquals('z', in.read());
		// The 6 bytes are the two replies above; DONT for an option already refused adds none.
		assertEquals(6, sent_.size());
	}
}
