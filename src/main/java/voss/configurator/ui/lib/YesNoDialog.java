/*
 * Describes a yes/no question that a DialogService shows as an AlternativeQuestionDialog. Yes is
 * the default answer and No the alternative, with the question icon and no scrolling.
 * confirm3times builds three such dialogs in a row.
 */
package voss.configurator.ui.lib;

import java.rmi.RemoteException;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 「はい」「いいえ」で答える確認ダイアログの情報。
 */
public class YesNoDialog implements AlternativeQuestionDialog {

	private static final long serialVersionUID = 1L;

	private static final Log log_ = LogFactory.getLog(YesNoDialog.class);

	public static final String YES = "はい";

	public static final String NO = "いいえ";

	/** confirm3timesで順に問う文言 */
	private static final String[] CONFIRM_MESSAGES = {
		"削除してもよろしいですか？",
		"本当に削除してもよろしいですか？",
		"削除すると元に戻せません。本当に削除してもよろしいですか？",
	};

	private final String title_;

	private final String message_;

	public YesNoDialog(String title, String message) {
		title_ = title;
		message_ = message;
	}

	/**
	 * 3回続けて確認し、3回とも「はい」が選ばれた場合のみtrueを返す。
	 * 通信に失敗した場合はfalseを返す。
	 */
	public static boolean confirm3times(DialogService dialogService) {
		try {
			// Titles count the steps, for example 確認(2/3); the loop stops at the first answer that
			// isn't Yes.
			for (int i = 0; i < CONFIRM_MESSAGES.length; i++) {
				DialogResult result = dialogService.showDialog(
						new YesNoDialog("確認(" + (i + 1) + "/" + CONFIRM_MESSAGES.length + ")", CONFIRM_MESSAGES[i]));
				// A null result is treated like No.
				if (result == null || !YES.equals(result.getClickedButton())) {
					return false;
				}
			}
			return true;
		} catch (RemoteException e) {
			log_.warn("confirm failed", e);
			return false;
		}
	}

	public String getDefaultAnser() {
		return YES;
	}

	public String getAnotherAnser() {
		return NO;
	}

	public int getMessageType() {
		return JOptionPane.QUESTION_MESSAGE;
	}

	public String getTitle() {
		return title_;
	}

	public String getMessage() {
		return message_;
	}

	public boolean isScrollable() {
		return false;
	}
}
