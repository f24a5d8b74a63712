/*
 * Bundles an input stream, an output stream and an optional Closeable into an IOStream; close
 * shuts output, then input, then the Closeable, and the timeout goes to SO_TIMEOUT when the
 * Closeable is a Socket.
 */
package voss.configurator.telnet;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 与えられた入出力ストリームの組による IOStream。
 * resource は close() で入出力と一緒に閉じるもの(ソケットなど、null 可)。
 * resource がソケットのときはタイムアウトを SO_TIMEOUT に反映し、それ以外では値を保持するだけ。
 */
public class ProxyIOStream implements IOStream {
	private final InputStream in_;
	private final OutputStream out_;
	private final Closeable resource_;
	/**
	 * Returned by getTimeout only when resource_ is not a Socket.
	 */
	private int timeout_ = 0;

	public ProxyIOStream(InputStream in, OutputStream out, Closeable resource) {
		in_ = in;
		out_ = out;
		resource_ = resource;
	}

	public InputStream getInputStream() {
		return in_;
	}

	public OutputStream getOutputStream() {
		return out_;
	}

	public void close() throws IOException {
		try {
			out_.close();
		} catch (IOException e) {
			// 相手がすでに切断していても入力と resource は閉じる
		}
		try {
			// The finally closes resource_ even if closing the input throws, and that input
			// exception still propagates.
			in_.close();
		} finally {
			if (resource_ != null) {
				resource_.close();
			}
		}
	}

	public int getTimeout() throws IOException {
		if (resource_ instanceof Socket) {
			return ((Socket) resource_).getSoTimeout();
		}
		return timeout_;
	}

	public void setTimeout(int timeout) throws IOException {
		if (resource_ instanceof Socket) {
			((Socket) resource_).setSoTimeout(timeout);
		}
		timeout_ = timeout;
	}
}
