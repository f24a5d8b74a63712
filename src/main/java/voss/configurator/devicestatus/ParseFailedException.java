/*
 * Checked exception thrown by the telnet parsing helpers when command output lacks an expected
 * line or value.
 */
package voss.configurator.devicestatus;

/**
 *  Ciscoのコマンド出力結果をパースするときに，想定外の文字列に対し送出される例外です．
 */
public class ParseFailedException extends Exception {
	private static final long serialVersionUID = 1L ;

	public ParseFailedException() {
		super(); // スーパークラスを呼び出す
	}

	public ParseFailedException(String str) {
		super(str); // スーパークラスにメッセージを通知する
	}
}
