package voss.configurator.ui.lib;

import java.io.Serializable;

/**
 * 表示するダイアログの情報をとり扱うオブジェクトのインタフェースである。<br>
 * これは{@link javax.swing.JOptionPane}がアクセスできるようにするためのインタフェースである。
 */
public interface DialogInformation extends Serializable {

    /**
     * メッセージの種類を返す。
     */
    public int getMessageType();

    /**
     * ダイアログのタイトルを返す。
     */
    public String getTitle();

    /**
     * ダイアログのメッセージを返す。<br>
     */
    public String getMessage();

    /**
     * メッセージはスクロールして表示可能かを示す。
     */
    public boolean isScrollable();
}
