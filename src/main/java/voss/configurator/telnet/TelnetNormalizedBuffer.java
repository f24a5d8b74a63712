/*
 * Appends characters with CR LF, CR NUL and lone CR turned into LF, tracking the start of the last
 * two lines so getLastLine can return the latest line whether or not it has ended.
 */
package voss.configurator.telnet;

/**
 * 受信文字を改行コードを揃えて貯めるバッファ。
 * CR LF、CR NUL、CR 単独はいずれも LF 1 文字になる。
 */
public class TelnetNormalizedBuffer {
	private final StringBuilder buf_ = new StringBuilder();
	/** 直前の文字が CR だったか (続く LF/NUL を捨てる) */
	private boolean afterCR_ = false;
	/** 最後の行の先頭位置 */
	private int lineStart_ = 0;
	/** ひとつ前の行の先頭位置 */
	private int prevLineStart_ = 0;

	public void append(char ch) {
		if (afterCR_) {
			afterCR_ = false;
			if (ch == '\n' || ch == '\0') {
				return;
			}
		}
		if (ch == '\r') {
			afterCR_ = true;
			ch = '\n';
		}
		buf_.append(ch);
		if (ch == '\n') {
			prevLineStart_ = lineStart_;
			lineStart_ = buf_.length();
		}
	}

	/**
	 * 最後の行を返す。改行で終わっているときはその改行で終わった行(改行を除く)。
	 * 何もなければ空文字。
	 */
	public String getLastLine() {
		// For "a\nb\n" lineStart_ is 4 and prevLineStart_ is 2, giving "b"; for "a\nb" the result
		// is also "b".
		if (lineStart_ == buf_.length() && lineStart_ > 0) {
			return buf_.substring(prevLineStart_, lineStart_ - 1);
		}
		return buf_.substring(lineStart_);
	}

	public String toString() {
		return buf_.toString();
	}
}
