package voss.configurator.telnet;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 正規表現が現れるまで受信する。
 * 照合は改行を受けたとき、または続くデータが届いていないときに、最後の行に対して find() で行う。
 * CR 単独も行の区切りとみなすので、"login succeeded!!!\rhage>" の "hage>" も見つかる。
 */
public class ExpectReceiver implements Receiver {
	private static final Log log_ = LogFactory.getLog(ExpectReceiver.class);
	private final Pattern pattern_;

	public ExpectReceiver(String regex) {
		pattern_ = Pattern.compile(regex);
	}

	/**
	 * @return 一致した箇所までに受信した全ての文字列(改行は LF に揃える)
	 * @throws IOException 一致する前に EOF になった場合、または受信に失敗した場合
	 */
	public String receive(Reader in) throws IOException {
		TelnetNormalizedBuffer buf = new TelnetNormalizedBuffer();
		for (;;) {
			int ch = in.read();
			if (ch == -1) {
				if (matches(buf)) {
					return buf.toString();
				}
				log_.debug("EOF before [" + pattern_.pattern() + "]: received[" + buf + "]");
				throw new IOException("EOF");
			}
			buf.append((char) ch);
			if (ch == '\n' || !in.ready()) {
				if (matches(buf)) {
					return buf.toString();
				}
			}
		}
	}

	private boolean matches(TelnetNormalizedBuffer buf) {
		return pattern_.matcher(buf.getLastLine()).find();
	}
}
