/*
 * Wraps an input stream so that blocking reads can time out or be cancelled from another thread:
 * each read first runs waitForData, which polls the wrapped stream's available() every 10 ms and
 * checks the interrupt flags and timeout between polls. Reads then take no more than available()
 * reported, and at least one byte. The volatile fields are the state shared between the reading
 * thread and threads calling interrupt, interruptByUser or the status getters.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * タイムアウトと他のスレッドからの中断ができる入力ストリーム。
 * データが届くのを available() で見張って待つので、元のストリームからは返す分しか読まない
 * (同じストリームを別の読み手と共有できる)。元のストリームの EOF は、available() が 0 でない値を
 * 返して read が -1 を返すときに -1 として返す(TelnetIOStream のソケット入力はそうする)。
 * タイムアウトはミリ秒、0 は無制限。
 */
public class InterruptableInputStream extends InputStream {
	private static final Log log_ = LogFactory.getLog(InterruptableInputStream.class);
	private static final int POLL_INTERVAL_MS = 10;

	private final InputStream in_;
	/**
	 * A value of 0 or below disables the timeout, because waitForData tests timeout > 0.
	 */
	private volatile int timeout_ = 0;
	private volatile boolean timeoutOccurred_ = false;
	/**
	 * Never reset once set, so every later read fails with the same message.
	 */
	private volatile boolean interrupted_ = false;
	private volatile String interruptMessage_;
	/**
	 * Cleared by the read that throws, so one call cancels one wait.
	 */
	private volatile String userInterruptMessage_;
	/**
	 * True only while a read is inside waitForData, letting another thread see that the reader is
	 * blocked.
	 */
	private volatile boolean waiting_ = false;

	public InterruptableInputStream(InputStream in) {
		in_ = in;
	}

	public void setTimeout(int timeout) {
		timeout_ = timeout;
	}

	public int getTimeout() {
		return timeout_;
	}

	/**
	 * 読み込みを IOException(message) で終わらせる。以後の読み込みも同じく失敗する。
	 */
	public void interrupt(String message) {
		log_.debug("interrupt: " + message);
		interruptMessage_ = message;
		interrupted_ = true;
	}

	/**
	 * 待っている読み込みを UserInterruptException(message) で終わらせる(1 回だけ)。
	 */
	public void interruptByUser(String message) {
		log_.debug("interrupt by user: " + message);
		userInterruptMessage_ = message;
	}

	public boolean isTimeoutOccurred() {
		return timeoutOccurred_;
	}

	public boolean isInterrupted() {
		return interrupted_;
	}

	public boolean isWaiting() {
		return waiting_;
	}

	@Override
	public int read() throws IOException {
		waitForData();
		return in_.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		waitForData();
		// Caps the request at the bytes already reported so the wrapped read does not block; with
		// 3 available and len 10 it asks for 3.
		return in_.read(b, off, Math.min(len, Math.max(1, in_.available())));
	}

	@Override
	public int available() throws IOException {
		return in_.available();
	}

	@Override
	public void close() throws IOException {
		in_.close();
	}

	private void waitForData() throws IOException {
		// The timeout counts from the start of each read call, not from the last data received.
		long start = System.currentTimeMillis();
		waiting_ = true;
		try {
			for (;;) {
				if (interrupted_) {
					throw new IOException(interruptMessage_);
				}
				String userMessage = userInterruptMessage_;
				if (userMessage != null) {
					userInterruptMessage_ = null;
					throw new UserInterruptException(userMessage);
				}
				// Data already waiting is returned even if the timeout has passed, since the
				// timeout check comes after this test.
				if (in_.available() > 0) {
					return;
				}
				int timeout = timeout_;
				if (timeout > 0 && System.currentTimeMillis() - start >= timeout) {
					timeoutOccurred_ = true;
					throw new SocketTimeoutException("read timeout (" + timeout + " ms)");
				}
				try {
					Thread.sleep(POLL_INTERVAL_MS);
				} catch (InterruptedException e) {
					// Thread.interrupt on the reader ends the wait as an InterruptedIOException.
					throw new InterruptedIOException("interrupted");
				}
			}
		} finally {
			waiting_ = false;
		}
	}
}
