/*
 * Sample event for a two-way question. The two answers and the result listener come from the
 * constructor, while the message type, title and message are fixed. The display code turns the
 * default answer and the other answer into two buttons in that order, and the clicked one is
 * passed back to the listener.
 */
package voss.configurator.ui.lib;

import javax.swing.JOptionPane;

import voss.configurator.ui.model.AlternativeQuestionEvent;
import voss.configurator.ui.model.ResultListener;

/**
 * 二者択一を問うダイアログのイベントオブジェクトのサンプル。
 */
public class AlternativeQuestionEventSample implements AlternativeQuestionEvent {

    /**
     * デフォルトの答え
     */
    private final String defaultAnser;

    /**
     * 別な答え
     */
    private final String anotherAnser;

    /**
     * 結果を通知するリスナ。
     */
    private final ResultListener resultListener;

    /**
     * インスタンスを構築する。
     * @param aDefaultAnser デフォルトの答え
     * @param anAnotherAnser 別の答え
      * @param aResultListener 結果を通知するリスナ。
      */
    public AlternativeQuestionEventSample(String aDefaultAnser, String anAnotherAnser,ResultListener aResultListener) {
        this.defaultAnser = aDefaultAnser;
        this.anotherAnser = anAnotherAnser;
        this.resultListener = aResultListener;
    }

    /**
     * デフォルトの答えを返す。
     */
    public String getDefaultAnser() {

        return this.defaultAnser;
    }

    /**
     * 別な答えを返す。
     */
    public String getAnotherAnser() {

        return this.anotherAnser;
    }

    /**
     * メッセージの種類を返す。
     */
    public int getMessageType() {
        // The question message type selects the question icon in the option pane.
        return JOptionPane.QUESTION_MESSAGE;
    }

    /**
     * タイトルを返す。
     */
    public String getTitle() {
        return "AlternativeQuestionSample Title";
    }

    /**
     * メッセージを返す。
     */
    public String getMessage() {
        return "AlternativeQuestionSample Message";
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

        // Returning false makes the message appear as plain text in the pane rather than inside a
        // scrolling text area.
        return false;
    }

}
