package voss.configurator.autotelnet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

import voss.configurator.telnet.IOStream;

/**
 * TelnetPromptインタフェースは自動Telnetライブラリ の Prompt のインタフェースです。<br>
 * ログイン可能なPromptを表現します。<br>
 */
public interface TelnetPrompt extends Prompt {

    /**
     * TelnetState/TelnetProfileから取得した、継承先のTelnetPromptはログインのための処理を実装します。<br>
     * ログインの ユーザ名/パスワード/ログインプロンプトの入力待ち等の処理の受け皿です。<br>
     *
     * @return ログイン時/ログイン後に画面に表示された文字列
     * @throws IOException ログインに失敗した場合、またはIO例外の発生時にスローします。
     */
    public String login() throws IOException;

    /**
     * 最終モードまで、モードを遷移して、ログアウトします。<br>
     * まず、継承先のTelnetPromptのgetPromptStateでStateを取り出し、最終モードまで exit() を実行します。<br>
     *
     * @throws IOException ログアウトに失敗した場合、またはIO例外の発生時にスローします。
     */

    public void logout() throws IOException;

    /**
     * Telnetセッションの受信用Readerを返します。
     *
     * @return Readerはデバイスからの受信データを読み取るために使用します。
     */
    public Reader getReader();

    /**
     * Telnetセッションの送信用PrintWriterを返します。
     *
     * @return PrintWriterはデバイスに対するコマンド送信データを設定するために使用します。
     */
    public PrintWriter getWriter();

    /**
     * Telnetセッションに対するInputStream/OutputStreamのラッパーであるIOStreamのインスタンスを返します。<br>
     *
     * @return IOStreamを返します。<br>
     */
    public IOStream getIO();

    /**
     * 通信先ノードの定義情報であるNodeProfile情報を返します。<br>
     *
     * @return NodeProfileを返します。<br>
     */
    public NodeProfile getNodeProfile();

    /**
     * TelnetPromptの現在の状態を保持しているPromptStateへの参照を返します。
     *
     * @return TelnetPromptの現在の状態を保持しているPromptStateへの参照を返します。
     */
    public PromptState getPromptState();

    /**
     * 通信先ノードの状態を変更します。
     *
     * @param promptState 通信先ノードの状態
     */
    public void setPromptState( PromptState promptState );

    /**
     * Telnetセッションでログインが完了しているか。<br>
     * TelnetState/TelnetProfileから 取得した、継承先の<br>
     * TelnetPrompt.login()メソッドでtrueとしてください。<br>
     * また、TelnetPrompt.logout()メソッドでfalseとしてください。<br>
     *
     * @return ログイン済みtrue/未ログイン falseで返します。
     */
    public boolean isLogin();

    /**
     * Read時のタイムアウト時間を取得します。
     *
     * @return タイムアウト時間(ミリ秒）で返します。
     * @throws IOException
     */
    public int getTimeout() throws IOException;

    /**
     * Read時のタイムアウト時間を設定します。
     *
     * @param time タイムアウト時間(ミリ秒）を設定します。
     * @throws IOException
     */
    public void setTimeout( long time ) throws IOException;

    /**
     * Telnetセッションをクローズします。
     *
     * @throws IOException IO例外の発生時にスローします。
     */
    public void close() throws IOException;
}
