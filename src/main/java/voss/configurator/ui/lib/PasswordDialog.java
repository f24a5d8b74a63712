/*
 * Fixed settings for a password prompt: OK and cancel buttons, a question icon, and a fixed title
 * and message. Because this is an AlittleInputDialog, the display code adds a text input field,
 * and the entered text comes back as the input string of the dialog result.
 */
package voss.configurator.ui.lib;

import javax.swing.JOptionPane;

/**
 * パスワード入力ダイアログの情報クラス。<br>
 * ユーザが入力したパスワードは{@link DialogResult#getInputString()}で取得する。
 */
public class PasswordDialog implements AlittleInputDialog{

    /**
     * {@inheritDoc}
     */
    public String getOKButtonTitle() {
        return "OK";
    }

    /**
     * キャンセルボタンを表示する。
     * @return 常に<code>true</code>
     */
    public boolean hasCancelButtonTitle() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public String getCancelButtonTitle() {
        return "ｷｬﾝｾﾙ";
    }

    /**
     * {@inheritDoc}
     */
    public int getMessageType() {
        return JOptionPane.QUESTION_MESSAGE;
    }

    /**
     * {@inheritDoc}
     */
    public String getTitle() {

        return "パスワード入力";
    }

    /**
     * {@inheritDoc}
     */
    public String getMessage() {

        return "パスワードを入力してください。";
    }

    /**
     * スクロール可能かを示す。
     * @return 常に<code>false</code>
     */
    public boolean isScrollable() {

        return false;
    }
}
