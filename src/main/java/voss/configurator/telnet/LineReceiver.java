/*
 * Reads characters into a TelnetNormalizedBuffer and asks the Rule about the buffer's last line
 * whenever a line ends or the Reader has nothing ready, returning the whole buffer once the Rule
 * agrees.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 行ごとに Rule に終わりかどうかを尋ねながら受信する。
 * 改行を受けたとき(その行)と、続くデータが届いていないとき(改行で終わっていない途中の行)に尋ねる。
 */
public class LineReceiver implements Receiver {
	private static final Log log_ = LogFactory.getLog(LineReceiver.class);

	public interface Rule {
		boolean isEnd(String line);
	}

	private final Rule rule_;

	public LineReceiver(Rule rule) {
		rule_ = rule;
	}

	/**
	 * @return 受信した全ての文字列(改行は LF に揃える)
	 * @throws IOException Rule が終わりと判断する前に EOF になった場合
	 */
	public String receive(Reader in) throws IOException {
		TelnetNormalizedBuffer buf = new TelnetNormalizedBuffer();
		for (;;) {
			int ch = in.read();
			// At end of input the Rule gets one more look at the last line, so a final prompt
			// without a newline still ends the receive.
			if (ch == -1) {
				if (rule_.isEnd(buf.getLastLine())) {
					return buf.toString();
				}
				log_.debug("EOF: received[" + buf + "]");
				throw new IOException("EOF");
			}
			buf.append((char) ch);
			// For "abc\r" the buffer holds "abc\n" and the Rule sees "abc".
			if (ch == '\n' || !in.ready()) {
				if (rule_.isEnd(buf.getLastLine())) {
					return buf.toString();
				}
			}
		}
	}
}
