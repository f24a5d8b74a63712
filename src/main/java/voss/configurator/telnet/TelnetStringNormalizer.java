/*
 * Runs the string one char at a time through a fresh TelnetNormalizedBuffer and returns its text,
 * so no state carries over between calls.
 */
package voss.configurator.telnet;

/**
 * 受信した文字列の改行を LF に揃える (TelnetNormalizedBuffer と同じ規則)。
 */
public class TelnetStringNormalizer {
	private TelnetStringNormalizer() {
	}

	public static String normalize(String src) {
		TelnetNormalizedBuffer buf = new TelnetNormalizedBuffer();
		for (int i = 0; i < src.length(); i++) {
			buf.append(src.charAt(i));
		}
		return buf.toString();
	}
}
