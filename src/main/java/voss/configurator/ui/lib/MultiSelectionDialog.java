/*
 * Base for dialogs offering any number of buttons: subclasses supply the message type and title
 * and add button titles through addOption. showDialog sends the object to the dialog service and
 * returns the title of the clicked button, and the buttons appear in the order they were added.
 */
package voss.configurator.ui.lib;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * 複数のボタン選択を求めるダイアログの情報をとり扱う基底クラスである。
 */
public abstract class MultiSelectionDialog implements DialogInformation {

    /**
     * 依頼するリモートオブジェクト
     */
    protected final DialogService dialogService_;

    /**
     * ダイアログのメッセージ
     */
    private final String message_;

    /**
     * ボタンのリスト。<br>
     */
    private List<String> options_ = new ArrayList<String>();

    /**
     * メッセージの種類を返す。
     */
    abstract public int getMessageType();

    /**
     * ダイアログのタイトルを返す。
     */
    abstract public String getTitle();

    /**
     *
     * @param service ダイアログの表示を依頼するリモートオブジェクト
     * @param message ダイアログのメッセージ
     */
    public MultiSelectionDialog(DialogService service,
                                String message) {

        this.dialogService_ = service;
        this.message_ = message;
    }

    /**
     * ダイアログのメッセージを返す。
     */
    public String getMessage() {

        return this.message_;
    }

    /**
     * メッセージはスクロールして表示可能かを示す。
     * @return 常に<code>true</code>
     */
    public boolean isScrollable() {

        return true;
    }

    /**
     * ボタンを追加する。
     * @param option ボタンの名前
     */
    protected void addOption(String option) {

        options_.add(option);
    }

    /**
     * ボタンのリストを返す。
     */
    public Object[] getOptions() {

        // Returns a new array on each call, so changing it does not alter the stored list.
        return options_.toArray();
    }

    /**
     * ダイアログを表示する。
     * @exception RemoteException 通信に失敗した場合
     * @return ユーザが選択したボタンのタイトル
     */
    public String showDialog() throws RemoteException {

        // The service blocks until the user chooses. Over RMI this object is passed as a
        // serialized copy, so options added afterwards are not seen by that call.
        DialogResult result = dialogService_.showDialog(this);

        return result.getClickedButton();
    }
}
