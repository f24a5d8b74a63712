/*
 * Tests `InterruptableInputStream` three ways: it reads only what is at hand, its timeout, and
 * interruption from another thread, both by the user and with a lasting reason.
 */
package voss.configurator.telnet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import junit.framework.TestCase;

public class InterruptableInputStreamTest extends TestCase {

	/**
	 * 手元にある分しか元のストリームから取らない。
	 */
	public void testNoReadAhead() throws Exception {
		ByteArrayInputStream src = new ByteArrayInputStream("abcdef".getBytes());
		InterruptableInputStream in = new InterruptableInputStream(src);
		byte[] buf = new byte[3];
		// Asking for 3 bytes takes exactly 3 from the source, and the next source byte is "d".
		assertEquals(3, in.read(buf, 0, 3));
		assertEquals('d', src.read());
	}

	public void testTimeout() throws Exception {
		// The pipe's writer never writes, so the read can only end by timeout.
		InterruptableInputStream in = new InterruptableInputStream(new PipedInputStream(new PipedOutputStream()));
		in.setTimeout(100);
		try {
			in.read();
			fail();
		} catch (IOException e) {
			assertTrue(in.isTimeoutOccurred());
			// A timeout is reported apart from an interruption.
			assertFalse(in.isInterrupted());
		}
	}

	/**
	 * 他のスレッドから中断できる。利用者の中断は UserInterruptException で、その 1 回だけ。
	 */
	public void testInterrupt() throws Exception {
		PipedOutputStream out = new PipedOutputStream();
		final InterruptableInputStream in = new InterruptableInputStream(new PipedInputStream(out));
		in.setTimeout(5000);
		// The other thread waits until the reader is blocked, so the interruption lands during the
		// read.
		Thread interrupter = new Thread() {
			public void run() {
				while (!in.isWaiting()) {
					Thread.yield();
				}
				in.interruptByUser("user exit");
			}
		};
		interrupter.start();
		try {
			in.read();
			fail();
		} catch (UserInterruptException e) {
			assertEquals("user exit", e.getMessage());
		}
		// After a user interruption the stream still works, and "x" is read normally.
		interrupter.join(5000);
		out.write('x');
		assertEquals('x', in.read());
		// This interruption is lasting: even with "y" waiting, the next read throws with the given
		// message.
		in.interrupt("node disconnected");
		out.write('y');
		try {
			in.read();
			fail();
		} catch (IOException e) {
			assertEquals("node disconnected", e.getMessage());
			assertTrue(in.isInterrupted());
		}
	}
}
