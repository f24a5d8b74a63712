package voss.configurator.ui.lib;

import java.io.Serializable;

/**
  * {@link DialogService}が結果を返すためのオブジェクト。
  */
public class DialogResult implements Serializable {

    /**
      * クリックされたボタンのタイトル
      */
    final private String clickedButton_;

    /**
      * クリックされたボタンにより取得されたユーザの入力。
      */
    final private String inputString_;

    /**
     * インスタンスを構築する。
     * @param clickedButton クリックされたボタンのタイトル
     * @param inputString ユーザの入力テキスト 
     */
    public DialogResult(String clickedButton, String inputString) {

        // When PopupableFrame builds a result, both values come from toString calls on the pane's
        // selected value and input value, so neither is null; the input string carries meaning
        // only for dialogs with an input field.
        this.clickedButton_ = clickedButton;
        this.inputString_ = inputString;
    }

    /**
     * クリックされたボタンのタイトルを返す。
     *
     * @return クリックされたボタンのタイトル
     */
    public String getClickedButton(){
        return this.clickedButton_;
    }

    /**
     * クリックされたボタンにより取得されたユーザの入力データを返す。<br>
     * この入力データはダイアログのタイプに依存する。
     *
     * @return ユーザの入力データ
     */
    public String getInputString(){

        return this.inputString_;
    }
}
