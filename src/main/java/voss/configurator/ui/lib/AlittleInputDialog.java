package voss.configurator.ui.lib;

/**
 * ちょっとした情報の入力を求めるダイアログの情報を取り扱うオブジェクトのインタフェースである。
 */
public interface AlittleInputDialog extends DialogInformation {

    /**
     * OKボタンのタイトルを返す。
     */
    public String getOKButtonTitle();

    /**
     * キャンセルボタンが必要かどうかを示す。
     */
    public boolean hasCancelButtonTitle();

    /**
     * キャンセルボタンのタイトルを返す。
     */
    public String getCancelButtonTitle();
}
