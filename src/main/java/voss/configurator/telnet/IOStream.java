/*
 * A paired input and output to a device, closed together, with a read timeout that implementations
 * may apply to a socket or just store.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 機器との入出力の組。タイムアウトはミリ秒。
 */
public interface IOStream {
	InputStream getInputStream();

	OutputStream getOutputStream();

	void close() throws IOException;

	int getTimeout() throws IOException;

	void setTimeout(int timeout) throws IOException;
}
