/*
 * Delegates every IOStream call to src_, so a subclass overrides only what it changes, as
 * MoreFilter does with getInputStream while still writing through src_.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 別の IOStream に全てを委ねる IOStream。入出力を加工するクラスの基底。
 */
public class FilterIOStream implements IOStream {
	/**
	 * The wrapped stream; closing and timeouts pass through to it.
	 */
	protected final IOStream src_;

	public FilterIOStream(IOStream src) {
		src_ = src;
	}

	public InputStream getInputStream() {
		return src_.getInputStream();
	}

	public OutputStream getOutputStream() {
		return src_.getOutputStream();
	}

	public void close() throws IOException {
		src_.close();
	}

	public int getTimeout() throws IOException {
		return src_.getTimeout();
	}

	public void setTimeout(int timeout) throws IOException {
		src_.setTimeout(timeout);
	}
}
