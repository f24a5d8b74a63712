package voss.configurator.autotelnet;

import java.io.IOException;

/**
 * ログイン処理について、状態遷移のモデル化を行うためのインタフェースです。<br>
 */
public interface PromptState {

    /**
     * TelnetPromptに対するlogin処理を段階的に行います。
     *
     * @return ログイン処理が失敗した場合、Exceptionまたはnullを返します。
     * @throws IOException
     */
    public String login() throws IOException;

    /**
     * @param command
     * @return モード/コマンドが失敗した場合、Exceptionまたはnullを返します。
     * @throws IOException
     */
    public PromptState command( String command ) throws IOException;

    /**
     * @return TelnetPromptから受信した文字列を返します。
     * @throws IOException
     */
    public String receive() throws IOException;

    /**
     * モード/コマンドが失敗した場合、Exceptionまたはnullを返します。
     *
     * @return ログイン中の場合、exit
     * @throws IOException
     */
    public PromptState exit() throws IOException;
}
