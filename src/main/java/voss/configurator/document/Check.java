package voss.configurator.document;

import java.io.IOException;

import voss.configurator.autotelnet.Prompt;

/**
 * 一台の機器に対する一つの確認項目
 *
 */
public interface Check {
	/**
	 * 指定されたpromptに接続して、自分の確認コマンドを行い、自分の判定材料にする。
	 *
	 * @param command			送信するコマンド
	 * @param prompt	対象機器。
	 * @return 確認に成功したか否か。
	 * @throws IOException　telnetの例外。
	 */
	public boolean isValid(String command, Prompt prompt)
	throws IOException;
	
	/**
	 * responseが自分の要求する値か判定。
	 * @param response 接続先からの返答
	 * @return 自分が要求する値の場合true
	 */
	public boolean isMatch(String response);

}
