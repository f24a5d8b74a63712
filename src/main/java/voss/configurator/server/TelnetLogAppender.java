package voss.configurator.server;

/**
 * TelnetのログのAppenderのインタフェース
 */
public interface TelnetLogAppender {

    /**
     * Adds a comment line to the telnet log.
     */
    public void addCommentLog(String log);

    /**
     * Adds a line to the telnet log.
     */
    public void add(String log);
}
