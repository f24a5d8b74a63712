package voss.configurator.accessmanagement;

import net.wimpi.telnetd.io.terminal.BasicTerminal;

/**
 * AMS用Terminal実装.
 */
public class AMSTerminal extends BasicTerminal {

    public AMSTerminal() {
    }

    /**
     * 制御文字のリマップ.
     */
    @Override
    public int translateControlCharacter(int b) {

        switch (b) {
        case 27:
            // ESC
            return 1200;
        case 127:
            // DEL
            return 1302;
        case 8:
            // バックスペース
            return 1303;
        case 9:
            // タブ
            return 1301;
        default:
            return b;
        }
    }

    /**
     * エスケープシーケンスのリマップ. 必要なところだけ作っておく。矢印、上下左右だけとか
     */
    @Override
    public int translateEscapeSequence(int[] brokenEscSequence) {
        try {
            // [以外は未対応
            if (brokenEscSequence[0] != '[') {
                return 1202;
            }
            switch (brokenEscSequence[1]) {
            case 'A':
                // カーソルアップ矢印キー
                return 1001;
            case 'B':
                // カーソルダウン矢印キー
                return 1002;
            case 'C':
                // カーソル右矢印キー
                return 1003;
            case 'D':
                // カーソル左矢印キー
                return 1004;
            default:
                return 1202;
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // シーケンスが途中で切れている
            return 1201;
        }
    }

    /**
     * Indicates if the Terminal supports SGR. <br>
     * SGR (Select Graphic Rendition)<br>
     * 今のところ未対応
     */
    @Override
    public boolean supportsSGR() {
        return false;
    }

    /**
     * Indicates if the Terminal supports Scrolling. <br>
     * 対応しとかないとlsなどのall出力などでバッファが足りなくなって意味ないので、<br>
     * 対応させとく。
     * 
     * @return true if support, false otherwise.
     */
    @Override
    public boolean supportsScrolling() {
        return true;
    }

}
