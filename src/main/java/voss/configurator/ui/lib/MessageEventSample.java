/*
 * Sample confirmation event whose title and result listener come from the constructor. The message
 * is the title followed by a fixed suffix, and the dialog shows one confirm button and an
 * information icon.
 */
package voss.configurator.ui.lib;

import javax.swing.JOptionPane;

import voss.configurator.ui.model.MessageEvent;
import voss.configurator.ui.model.ResultListener;

/**
 * 確認メッセージのイベントオブジェクトのサンプル。
 */
public class MessageEventSample implements MessageEvent {

    /**
     * タイトル
     */
    private final String title;

    /**
     * 結果を通知するリスナ。
     */
    private final ResultListener resultListener;

    /**
     * インスタンスを構築する。
     * @param aTitle タイトル
     * @param aResultListener 結果を通知するリスナ。
     */
    public MessageEventSample(String aTitle, ResultListener aResultListener) {
        this.title = aTitle;
        this.resultListener = aResultListener;
    }

    /**
     * 確認ボタンのタイトルを返す。
     */
    public String getConfirmbuttonTitle() {
        return "確認ボタン";
    }

    /**
     * メッセージの種類を返す。
     */
    public int getMessageType() {
        return JOptionPane.INFORMATION_MESSAGE;
    }

    /**
     * タイトルを返す。
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * メッセージを返す。
     */
    public String getMessage() {
        // With a title of Save the message becomes Save, a space and the fixed suffix; a null
        // title gives the text null in front.
        return this.title + " のメッセージ";
    }

    /**
     * 結果を通知するリスナを返す。
     */
    public ResultListener getResultListener() {
        return this.resultListener;
    }

    /**
     * スクロール可能かを示す。
     * @return 常に<code>false</code>
     */
    public boolean isScrollable() {

        return false;
    }

}
