/*
 * Passes every TelnetPrompt call unchanged to telnetPrompt_ and returns its result or exception as
 * is. A subclass can override only the calls it wants to change and keep the rest. It never holds
 * session state of its own, so login status, timeouts and streams always come from the wrapped
 * prompt.
 */
package voss.configurator.autotelnet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

import voss.configurator.telnet.IOStream;

/**
 * {@link TelnetPrompt}を実装するFilter
 */
public class TelnetPromptFilter implements TelnetPrompt {
    /**
     * Nothing in this class assigns it, so a subclass must set it before any call; otherwise each
     * method throws NullPointerException.
     */
    protected TelnetPrompt telnetPrompt_;

    @Override
    public String login() throws IOException {
        return telnetPrompt_.login();
    }

    @Override
    public void logout() throws IOException {
        telnetPrompt_.logout();
    }

    @Override
    public Reader getReader() {
        return telnetPrompt_.getReader();
    }

    @Override
    public PrintWriter getWriter() {
        return telnetPrompt_.getWriter();
    }

    @Override
    public IOStream getIO() {
        return telnetPrompt_.getIO();
    }

    @Override
    public NodeProfile getNodeProfile() {
        return telnetPrompt_.getNodeProfile();
    }

    @Override
    public PromptState getPromptState() {
        return telnetPrompt_.getPromptState();
    }

    @Override
    public void setPromptState( PromptState promptState ) {
        telnetPrompt_.setPromptState( promptState );
    }

    @Override
    public boolean isLogin() {
        return telnetPrompt_.isLogin();
    }

    @Override
    public int getTimeout() throws IOException {
        return telnetPrompt_.getTimeout();
    }

    @Override
    public void setTimeout( long time ) throws IOException {
        telnetPrompt_.setTimeout( time );
    }

    @Override
    public void close() throws IOException {
        telnetPrompt_.close();
    }

    @Override
    public String sendCommand( String command ) throws IOException {
        return telnetPrompt_.sendCommand( command );
    }
}
