package voss.configurator.autotelnet;

import java.io.IOException;

/**
 * Promptインタフェースは自動Telnetライブラリの Prompt のインタフェースです。<br>
 * <br>
 */
public interface Prompt {

    /**
     * Promptに対してコマンドを送信して、その実行結果を取得する。<br>
     *
     * @param command 送信コマンド
     * @return コマンドの実行結果
     * @throws IOException IO例外の発生時にスローします。
     */
    public String sendCommand( String command ) throws IOException;

}
