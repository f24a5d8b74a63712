/*
 * Supplies the title, the warning message and two button titles for a retry-or-abort question.
 * isRetryClicked interprets the title of the button the user pressed.
 */
package voss.configurator.server;

import javax.swing.JOptionPane;

import voss.configurator.ui.lib.AlternativeQuestionDialog;

/**
 * telnet禁止ノードへのコマンド送信時に、リトライか中断かを問うダイアログ。
 */
public class ProhibitedNodeDialog implements AlternativeQuestionDialog {
	private static final long serialVersionUID = 1L;
	private static final String RETRY = "リトライ";
	private static final String ABORT = "中断";

	/**
	 * @param clickedButton 押されたボタンのタイトル
	 * @return リトライが押された場合true
	 */
	public static boolean isRetryClicked(String clickedButton) {
		// Compares against the retry title, so null, the abort title or any other value counts as
		// not retrying.
		return RETRY.equals(clickedButton);
	}

	public String getDefaultAnser() {
		return RETRY;
	}

	public String getAnotherAnser() {
		return ABORT;
	}

	public int getMessageType() {
		return JOptionPane.WARNING_MESSAGE;
	}

	public String getTitle() {
		return "telnet禁止ノード";
	}

	public String getMessage() {
		return "このノードはtelnet禁止に設定されています。\n禁止が解除されてからリトライするか、中断してください。";
	}

	public boolean isScrollable() {
		return false;
	}
}
