/*
 * Supplies fixed sample values for an input-request event: OK and cancel button titles, a warning
 * message type, a title and a long scrollable message. It also returns the result listener given
 * to its constructor. The dialog code reads these getters to build the option pane and later
 * reports the user's choice to that listener.
 */
package voss.configurator.ui.lib;

import javax.swing.JOptionPane;

import voss.configurator.ui.model.AlittleInputEvent;
import voss.configurator.ui.model.ResultListener;

/**
 * ちょっとした情報入力の結果を取り扱うイベントクラスのサンプル。
 */
public class AlittleInputEventSample implements AlittleInputEvent {

    /**
     * 結果を通知するリスナ。
     */
    private final ResultListener resultListener;

    /**
     * インスタンスを構築する。
     */
    public AlittleInputEventSample(ResultListener aResultListener) {
        this.resultListener = aResultListener;
    }

    /**
     * OKボタンのタイトルを返す。
     */
    public String getOKButtonTitle() {
        return "--> OK <--";
    }

    /**
     * キャンセルボタンが必要かどうかを示す。
     * @return 常に<code>true</code>
     */
    public boolean hasCancelButtonTitle() {
        return true;
    }

    /**
     * キャンセルボタンのタイトルを返す。
     */
    public String getCancelButtonTitle() {
        return "......cancel";
    }

    /**
     * メッセージの種類を返す。
     */
    public int getMessageType() {
        return JOptionPane.WARNING_MESSAGE;
    }

    /**
     * タイトルを返す。
     */
    public String getTitle() {
        return "AlittleInputEventSample Title";
    }

    /**
     * メッセージを返す。
     */
    public String getMessage() {
        // Builds 100 numbered lines, 0 to 99, each ending in a newline, so the text is tall enough
        // to need the scroll pane that isScrollable asks for.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < 100; i++) {
            result.append(i);
            result.append(" AlittleInputEventSample Message\n");
        }
        return result.toString();
    }

    /**
     * 結果を通知するリスナを返す。
     */
    public ResultListener getResultListener() {

        return this.resultListener;
    }

    /**
     * スクロール可能かを示す。
     */
    public boolean isScrollable() {

        return true;
    }
}
