/*
 * Supplies each device's telnet settings: the first PromptState for a prompt, the stream character
 * encoding, and the newline sent after commands.
 */
package voss.configurator.autotelnet;

import java.io.IOException;

public interface TelnetProfile {

    public PromptState initialPromptState( StreamTelnetPrompt telnetPrompt ) throws IOException;

    public String getCharacterEncoding();

    /**
     * コマンド送信時の改行文字を返します。
     */
    public String getNewLineCharacter();

}
