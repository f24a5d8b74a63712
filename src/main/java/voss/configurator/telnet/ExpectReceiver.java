package voss.configurator.telnet;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Pattern;

/**
 * 正規表現が現れるまで受信する。
 * 照合は改行を受けたとき、または続くデータが届いていないときに、最後の行に対して find() で行う
 * (LineReceiver の規則)。
 * CR 単独も行の区切りとみなすので、"login succeeded!!!\rhage>" の "hage>" も見つかる。
 */
public class ExpectReceiver implements Receiver {
	private final LineReceiver receiver_;

	public ExpectReceiver(String regex) {
		final Pattern pattern = Pattern.compile(regex);
		receiver_ = new LineReceiver(new LineReceiver.Rule() {
			public boolean isEnd(String line) {
				return pattern.matcher(line).find();
			}
		});
	}

	/**
	 * @return 一致した箇所までに受信した全ての文字列(改行は LF に揃える)
	 * @throws IOException 一致する前に EOF になった場合、または受信に失敗した場合
	 */
	public String receive(Reader in) throws IOException {
		return receiver_.receive(in);
	}
}
