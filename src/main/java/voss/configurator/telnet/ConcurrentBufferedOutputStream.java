/*
 * Writers append under the object's lock and wake a daemon flusher thread. The flusher waits for
 * data, then sleeps FLUSH_DELAY_MS outside the lock so further writes can pile up, then pushes the
 * buffer and flushes the underlying stream. close marks the stream closed and wakes the flusher,
 * which then exits. All buffer access shares the one monitor that wait and notifyAll use.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 複数のスレッドから書ける、バッファ付きの出力ストリーム。
 * flush() を呼ばれなくても、書き込みが途切れて FLUSH_DELAY_MS 経つと自分で送り出す
 * (中継ではノードの出力が 1 バイトずつ書かれ、flush されないため)。
 */
public class ConcurrentBufferedOutputStream extends OutputStream {
	private static final Log log_ = LogFactory.getLog(ConcurrentBufferedOutputStream.class);
	private static final long FLUSH_DELAY_MS = 20;

	private final OutputStream out_;
	private final byte[] buf_;
	private int count_ = 0;
	private boolean closed_ = false;

	public ConcurrentBufferedOutputStream(OutputStream out, int size) {
		out_ = out;
		buf_ = new byte[size];
		// Started from the constructor and marked daemon, so it never keeps the JVM running.
		Thread flusher = new Thread(new Runnable() {
			public void run() {
				flushLoop();
			}
		}, "ConcurrentBufferedOutputStream-flusher");
		flusher.setDaemon(true);
		flusher.start();
	}

	@Override
	public synchronized void write(int b) throws IOException {
		ensureOpen();
		// A full buffer is written out before the new byte is stored.
		if (count_ == buf_.length) {
			flushBuffer();
		}
		buf_[count_++] = (byte) b;
		notifyAll();
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		ensureOpen();
		// A write at least as large as the buffer goes straight through, after the pending bytes,
		// so order is kept.
		if (len >= buf_.length) {
			flushBuffer();
			out_.write(b, off, len);
			return;
		}
		// Example: with size 8, 5 bytes held and 4 arriving, the 5 are sent first and the 4
		// buffered.
		if (len > buf_.length - count_) {
			flushBuffer();
		}
		System.arraycopy(b, off, buf_, count_, len);
		count_ += len;
		notifyAll();
	}

	@Override
	public synchronized void flush() throws IOException {
		ensureOpen();
		flushBuffer();
		out_.flush();
	}

	@Override
	public synchronized void close() throws IOException {
		if (closed_) {
			return;
		}
		try {
			flushBuffer();
			out_.flush();
		} finally {
			// Closed and notified even if the final flush throws, so the flusher still exits.
			closed_ = true;
			notifyAll();
			out_.close();
		}
	}

	private void ensureOpen() throws IOException {
		if (closed_) {
			throw new IOException("stream closed");
		}
	}

	private void flushBuffer() throws IOException {
		if (count_ > 0) {
			int n = count_;
			count_ = 0;
			out_.write(buf_, 0, n);
		}
	}

	private void flushLoop() {
		try {
			for (;;) {
				synchronized (this) {
					while (count_ == 0 && !closed_) {
						wait();
					}
					if (closed_) {
						return;
					}
				}
				// 続けて書かれる分をまとめてから送る
				Thread.sleep(FLUSH_DELAY_MS);
				synchronized (this) {
					if (closed_) {
						return;
					}
					flushBuffer();
					out_.flush();
				}
			}
		} catch (InterruptedException e) {
			log_.debug("flusher interrupted");
		} catch (IOException e) {
			// 相手が切断した。以後の書き込みは書いたスレッドで失敗する
			log_.debug("flusher stopped: " + e);
		}
	}
}
