/*
 * Paces the output of an IOStream while leaving its input as it is. WaitOutputStream writes each
 * byte, then flushes and sleeps for the byte or Enter delay. It remembers the last byte so that
 * the LF of a CR LF pair adds no second Enter wait.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * 出力で、1 バイト送るごとに byteSendWait ミリ秒、エンター(CR または LF、CR LF は 1 回)を
 * 送るごとに enterSendWait ミリ秒待つ。入力はそのまま。
 */
public class WaitIOStream extends FilterIOStream {
	private final OutputStream out_;

	public WaitIOStream(IOStream src, int byteSendWait, int enterSendWait) {
		super(src);
		out_ = new WaitOutputStream(src.getOutputStream(), byteSendWait, enterSendWait);
	}

	@Override
	public OutputStream getOutputStream() {
		return out_;
	}

	private static class WaitOutputStream extends OutputStream {
		private final OutputStream out_;
		private final int byteSendWait_;
		private final int enterSendWait_;
		/**
		 * Last byte written, or -1 before the first; only its CR value matters.
		 */
		private int last_ = -1;

		WaitOutputStream(OutputStream out, int byteSendWait, int enterSendWait) {
			out_ = out;
			byteSendWait_ = byteSendWait;
			enterSendWait_ = enterSendWait;
		}

		@Override
		public synchronized void write(int b) throws IOException {
			b &= 0xff;
			out_.write(b);
			if (b == '\r' || b == '\n') {
				// With byteSendWait 10 and enterSendWait 500, "a\r\nb" waits 10 after a, 500 after
				// CR, nothing after the paired LF, and 10 after b.
				if (!(b == '\n' && last_ == '\r')) {
					pause(enterSendWait_);
				}
			} else {
				pause(byteSendWait_);
			}
			last_ = b;
		}

		@Override
		public synchronized void write(byte[] b, int off, int len) throws IOException {
			// With both waits zero or negative, the block is written in one call. Its last byte is
			// still recorded so that a LF in the next write pairs with a CR ending this one.
			if (byteSendWait_ <= 0 && enterSendWait_ <= 0) {
				out_.write(b, off, len);
				if (len > 0) {
					last_ = b[off + len - 1] & 0xff;
				}
				return;
			}
			for (int i = 0; i < len; i++) {
				// b[off + i] is a signed byte; write(int) masks it back to 0–255 before comparing
				// it with CR and LF.
				write(b[off + i]);
			}
		}

		@Override
		public void flush() throws IOException {
			out_.flush();
		}

		@Override
		public void close() throws IOException {
			out_.close();
		}

		private void pause(int millis) throws IOException {
			if (millis <= 0) {
				return;
			}
			// Flushing first makes buffered bytes leave before the wait starts, rather than after
			// it.
			out_.flush();
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// The interrupt is reported as InterruptedIOException so it fits the IOException
				// signature of write.
				throw new InterruptedIOException("interrupted while waiting to send");
			}
		}
	}
}
