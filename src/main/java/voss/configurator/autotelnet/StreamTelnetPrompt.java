/*
 * Drives a telnet login, commands and logout over an IOStream, reading and writing in the
 * profile's character encoding. login takes the initial PromptState from the TelnetProfile, then
 * joins that state's login and receive output. sendCommand writes the command followed by the
 * profile's newline, lets the current state move to its next state, and returns the reply. logout
 * calls exit on each state in turn until one returns null. The shared field state_ tracks
 * progress: null means not logged in, and sendCommand refuses to run while it is null.
 */
package voss.configurator.autotelnet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.telnet.IOStream;
import voss.configurator.telnet.TelnetStringNormalizer;

/**
 * StreamTelnetPrompt はPromptState/TelnetProfileを使用して、<br>
 * 動的にTelnetPromptを実装します。<br>
 *
 */
public class StreamTelnetPrompt implements TelnetPrompt {

    /**
     * Fallback limit on exit steps in logout when the system property below is unset, empty or not
     * a number.
     */
    private static final int DEFAULT_MODE_CHANGE_DEPTH = 10;
    /**
     * System property name read by getMaxModeChangeDepth.
     */
    private static final String TELNET_ABEND_MAX_MODE_CHANGE_DEPTH = "telnet.abend.maxModeChangeDepth";

    private static final Log log_ = LogFactory.getLog( StreamTelnetPrompt.class );

    private IOStream io_;
    private Reader in_;
    private PrintWriter out_;

    private TelnetProfile telnetProfile_;
    private NodeProfile nodeProfile_;
    private PromptState state_;
    /**
     * When false, login turns each "\n" of its normalized output into "\r\n"; sendCommand ignores
     * this flag.
     */
    private final boolean normalizeRequired;

    public StreamTelnetPrompt( NodeProfile nodeProfile, TelnetProfile telnetProfile, IOStream io ) throws IOException {
        this(nodeProfile, telnetProfile, io, true);
    }
    
    public StreamTelnetPrompt( NodeProfile nodeProfile, TelnetProfile telnetProfile, IOStream io, boolean normalizeRequired ) throws IOException {
        this.normalizeRequired = normalizeRequired;
        io_ = io;
        nodeProfile_ = nodeProfile;
        telnetProfile_ = telnetProfile;
        // The reader and writer are built once here, both in the profile's encoding.
        in_ = new InputStreamReader( io.getInputStream(), telnetProfile_.getCharacterEncoding() );
        out_ = new PrintWriter( new OutputStreamWriter( io.getOutputStream(), telnetProfile_.getCharacterEncoding() ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String login() throws IOException {
        try {
            // The state is set before the node-profile check, so with a null profile login returns
            // "" while isLogin still reports true.
            state_ = telnetProfile_.initialPromptState( this );

            if (nodeProfile_ == null) {
                log_.warn( "node profile is null" );
                return "";
            }

            StringBuffer result = new StringBuffer();
            // The text from the login steps comes first, followed by whatever receive reads after
            // them.
            result.append( state_.login() );
            result.append( state_.receive() );

            if (normalizeRequired) {
                return TelnetStringNormalizer.normalize( result.toString() );
            } else {
                return TelnetStringNormalizer.normalize( result.toString() ).replaceAll( "\n", "\r\n" );
            }


        } catch (IOException e) {
            // The stream is closed before the exception is rethrown, so this object cannot retry
            // the login.
            io_.close();
            throw e;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logout() throws IOException {
        log_.debug( "logout" );

        int maxModeChangeDepth = getMaxModeChangeDepth();

        log_.debug( "maxModeChangeDepth: " + maxModeChangeDepth );

        int count;
        // Each exit moves one mode outward, and null means the session has left its last mode.
        // With the default of 10, a chain needing more than 10 exits throws. A parsed value of
        // zero or less skips the loop and throws at once.
        for (count = 0; count < maxModeChangeDepth; count++) {
            state_ = state_.exit();
            if (state_ == null) {
                return;
            }
        }
        // Here count equals maxModeChangeDepth, and state_ holds the last non-null state.
        log_.warn( "ログアウトループ限界(" + count + ")" );
        throw new IOException( "モード exit 定義がループしている可能性があります。ログアウト処理を中断しました。" );
    }

    /**
     * プロパティから動的なLogout動作の中止のための抽出を行う。
     *
     * @return モード切り替え中止回数
     */
    private int getMaxModeChangeDepth() {
        String s = System.getProperty( TELNET_ABEND_MAX_MODE_CHANGE_DEPTH );
        int maxModeChangeDepth = DEFAULT_MODE_CHANGE_DEPTH;
        // A non-numeric value only logs a warning and keeps the default of 10.
        if (s != null && s.length() > 0) {
            try {
                maxModeChangeDepth = Integer.parseInt( s );
            } catch (NumberFormatException e) {
                log_.warn( "telnet.abend.maxModeChangeDepthの指定が正しくありません。(" + s + ")" );
            }
        } else {
            log_.debug( "telnet.abend.maxModeChangeDepth未設定。デフォルト値(" + maxModeChangeDepth + ")を使用します。" );
        }
        return maxModeChangeDepth;
    }

    /**
     * コマンドをTelnetProfileの改行コードでPrintWriterに出力します。<br>
     */
    @Override
    public String sendCommand( String command ) throws IOException {
        log_.debug( "sendCommand:" + command );

        if (state_ == null) {
            throw new IOException( "Not login" );
        }

        // The command is flushed before state_.command runs, so the device already has it when the
        // state handles it.
        out_.print( command + telnetProfile_.getNewLineCharacter() );
        out_.flush();

        state_ = state_.command( command );

        // A null next state leaves the prompt logged out, so every later sendCommand throws "Not
        // login".
        if (state_ == null) {
            return "";
        }

        return TelnetStringNormalizer.normalize( state_.receive() );
    }

    @Override
    public Reader getReader() {
        return in_;
    }

    @Override
    public NodeProfile getNodeProfile() {
        return nodeProfile_;
    }

    @Override
    public PrintWriter getWriter() {
        return out_;
    }

    @Override
    public PromptState getPromptState() {
        return state_;
    }

    @Override
    public void setPromptState( PromptState state ) {
        this.state_ = state;
    }

    @Override
    public boolean isLogin() {
        // This is true from login until logout finishes, or until a command returns a null state.
        if (state_ != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getTimeout() throws IOException {
        return io_.getTimeout();
    }

    @Override
    public void setTimeout( long time ) throws IOException {
        // The long is cast to int, so values outside the int range wrap.
        io_.setTimeout( (int) time );
    }

    @Override
    public void close() throws IOException {
        log_.debug( "close" );
        io_.close();
    }

    @Override
    public IOStream getIO() {
        return io_;
    }

}
