package voss.configurator.ui.lib;

/**
 * メッセージを囲むダイアログの情報をとり扱うオブジェクトのインタフェースである。
 */
public interface MessageDialog extends DialogInformation {

    /**
     * 確認ボタンのタイトルを返す。
     */
    public String getConfirmbuttonTitle();

}
