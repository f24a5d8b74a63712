/*
 * Input filter that logs each byte from single-byte reads in upper-case hex, with EOF logged as
 * FF. Array reads go straight to the wrapped stream and are not logged.
 */
package voss.configurator.shell;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogginInputStream extends FilterInputStream {
	private static final Log log = LogFactory.getLog(LogginInputStream.class);
	public LogginInputStream(InputStream in) {
		super(in);
	}

	public int read() throws IOException {
		int ch = super.read();
		log.debug("read: [" + Integer.toHexString(ch & 0xff).toUpperCase()
				+ "]");
		return ch;
	}
}
