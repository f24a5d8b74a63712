/*
 * Captures Interceptor's log4j output at INFO, using a layout that ends each message with '|' and
 * no newline. It filters one buffer holding a subnegotiation followed by IAC WILL ECHO, and checks
 * that exactly three messages appear, the second for IAC SE and the third for IAC WILL.
 */
package voss.configurator.accessmanagement.telnetproxy;

import java.io.StringWriter;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * IAC シーケンスはそれぞれ1行だけログに出る.
 */
public class InterceptorTest extends TestCase {

	public void testSubnegotiationLoggedOnce() throws Exception {
		StringWriter out = new StringWriter();
		Logger logger = Logger.getLogger(Interceptor.class);
		WriterAppender appender = new WriterAppender(new PatternLayout("%m|"), out);
		// The logger's own level, possibly null, is saved so the finally block can restore it
		// along with removing the appender.
		Level level = logger.getLevel();
		logger.setLevel(Level.INFO);
		logger.addAppender(appender);
		try {
			// IAC SB TTYPE SEND IAC SE, then IAC WILL ECHO
			byte[] b = new byte[] { (byte) 255, (byte) 250, 24, 1, (byte) 255, (byte) 240, (byte) 255, (byte) 251, 1 };
			new Interceptor().doFilter(b, b.length);
		} finally {
			logger.removeAppender(appender);
			logger.setLevel(level);
		}
		// Splitting on '|' gives one piece per message; the first piece is not checked.
		String[] lines = out.toString().split("\\|");
		assertEquals(out.toString(), 3, lines.length);
		assertTrue(lines[1], lines[1].startsWith("IAC SE"));
		assertTrue(lines[2], lines[2].startsWith("IAC WILL "));
	}
}
