package voss.configurator.aaa;

import java.io.IOException;

/**
 * ホストとユーザの対応表。統合AAAサーバの答えより優先される。
 * 書式と読み込みは ui.web.aaa.HostUserList のものを使う(1行に「ホスト ユーザ」)。
 */
public class HostUserList extends voss.configurator.ui.web.aaa.HostUserList {

	/**
	 * ファイルシステム上のファイルを読む。
	 * 
	 * @param fileName ファイル名
	 * @throws java.io.FileNotFoundException ファイルが無いとき
	 * @throws IOException 書式の誤り
	 */
	public HostUserList(String fileName) throws IOException {
		super(fileName);
	}
}
