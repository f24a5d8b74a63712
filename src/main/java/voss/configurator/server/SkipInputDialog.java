/*
 * Describes an input dialog with OK and cancel buttons. acceptKeyword shows the dialog through the
 * given DialogService and checks the reply.
 */
package voss.configurator.server;

import java.rmi.RemoteException;

import javax.swing.JOptionPane;

import voss.configurator.ui.lib.AlittleInputDialog;
import voss.configurator.ui.lib.DialogResult;
import voss.configurator.ui.lib.DialogService;

/**
 * スキップの確認のため、キーワードの入力を求めるダイアログ。
 */
public class SkipInputDialog implements AlittleInputDialog {
	private static final long serialVersionUID = 1L;
	/** スキップするときに入力するキーワード */
	private static final String KEYWORD = "skip";
	private static final String OK = "OK";
	private static final String CANCEL = "ｷｬﾝｾﾙ";

	/**
	 * ダイアログを表示し、OKが押されキーワードが入力された場合のみtrueを返す。
	 */
	public boolean acceptKeyword(DialogService dialogService) throws RemoteException {
		DialogResult result = dialogService.showDialog(this);
		// A null result, the cancel button or any other button title gives false.
		if (result == null || !OK.equals(result.getClickedButton())) {
			return false;
		}
		// Input is trimmed but compared case-sensitively: " skip " passes, "Skip" does not, and
		// null input gives false.
		return KEYWORD.equals(result.getInputString() == null ? null : result.getInputString().trim());
	}

	public String getOKButtonTitle() {
		return OK;
	}

	public boolean hasCancelButtonTitle() {
		return true;
	}

	public String getCancelButtonTitle() {
		return CANCEL;
	}

	public int getMessageType() {
		return JOptionPane.WARNING_MESSAGE;
	}

	public String getTitle() {
		return "スキップ確認";
	}

	public String getMessage() {
		return "スキップする場合は「" + KEYWORD + "」と入力してください。";
	}

	public boolean isScrollable() {
		return false;
	}
}
