/*
 * Feeds node output through `MoreFilter` via a pipe and checks what reaches the reader and what is
 * sent back. A full "--More--" prompt is removed and answered with one space, while near matches
 * and a partial prompt at the end of data pass through unchanged.
 */
package voss.configurator.telnet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import junit.framework.TestCase;

public class MoreFilterTest extends TestCase {
	private PipedOutputStream node_;
	private ByteArrayOutputStream sent_;
	private InputStream in_;

	protected void setUp() throws Exception {
		node_ = new PipedOutputStream();
		sent_ = new ByteArrayOutputStream();
		// The prompt is given as EUC-JP bytes, and `readAtHand` decodes with the same charset.
		in_ = new MoreFilter(new ProxyIOStream(new PipedInputStream(node_), sent_, null),
				"--More--".getBytes("EUC-JP")).getInputStream();
	}

	/**
	 * One read of whatever is available; data the filter holds back would not appear here.
	 */
	private String readAtHand() throws Exception {
		byte[] buf = new byte[100];
		int n = in_.read(buf, 0, buf.length);
		return new String(buf, 0, n, "EUC-JP");
	}

	/**
	 * ページ送りの表示は消えて空白が送られる。表示に似た別の文字列と、途中で途切れた先頭はそのまま流れる。
	 */
	public void testMore() throws Exception {
		node_.write("line1\r\n---More--line2".getBytes());
		// Of "---More--", the first hyphen is data and the rest is the prompt, which leaves "-"
		// between the lines.
		assertEquals("line1\r\n-line2", readAtHand());
		assertEquals(" ", sent_.toString());
		node_.write("a--Mo-b".getBytes());
		// "--Mo" starts like the prompt but breaks at "-b", so all of it passes.
		assertEquals("a--Mo-b", readAtHand());
		node_.write("c--".getBytes());
		// A trailing "--" could begin a prompt yet is still passed on, and no second space is
		// sent.
		assertEquals("c--", readAtHand());
		assertEquals(" ", sent_.toString());
	}
}
