package voss.configurator.ui.lib;

/**
 * 二者択一を問うダイアログの情報をとり扱うオブジェクトのインタフェースである。
 */
public interface AlternativeQuestionDialog extends DialogInformation {

    /**
     * デフォルトの答えを返す。
     */
    public String getDefaultAnser();

    /**
     * 別な答えを返す。
     */
    public String getAnotherAnser();
}
