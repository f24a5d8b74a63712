/*
 * Builds up characters from a node one at a time and, once the buffer holds the line-feed string,
 * writes that line to the user log and starts a new buffer. When auto input is on, each character
 * first has the partial buffer passed to the access-management data. A non-null result is sent
 * through the reverse stream, so setReverseStream must be called before auto input can fire.
 * Document errors are logged and reported on the user's TelnetIO, and the stream keeps running.
 */
package voss.configurator.accessmanagement;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.telnet.TelnetData;
import voss.configurator.interpreter.ExpandException;

/**
 * ログ出力を遅延して行うクラス。
 * 改行コードが届くまでログ書き込みを遅延する。
 */
public class NodeToUserDelayedTransactor {
  private final static Log log = LogFactory.getLog(NodeToUserDelayedTransactor.class);

    private StringBuffer buf = new StringBuffer();

    private final UserLogWriter userLogWriter;
    private final String lineFeedChar;
    private final String direction;
    private final TelnetData.AccessManagement telnetDataAccessManagement;
    private CommunicationStream reverseStream;
    private final TelnetIO userIO;

    private boolean isEnableAutoInput = false;

    public NodeToUserDelayedTransactor(UserLogWriter userLogWriter,
				       String lineFeedChar,
				       String direction,
				       TelnetData.AccessManagement telnetDataAccessManagement,
                                       TelnetIO userIO,
                                       int bufSize) {
	this.userLogWriter = userLogWriter;
	this.lineFeedChar = lineFeedChar;
	this.direction = direction;
	this.telnetDataAccessManagement = telnetDataAccessManagement;
        this.userIO = userIO;
    }

    /**
     * 相方のストリームクラスを登録。
     */
    public void setReverseStream(CommunicationStream reverseStream) {
        this.reverseStream = reverseStream;
    }

    public void setIsEnableAutoInput(boolean isEnableAutoInput) {
	this.isEnableAutoInput = isEnableAutoInput;
    }

    public void append(char ch) throws IOException {
	buf.append(ch);

	// The check runs before createLog so it sees the partial line, such as a prompt that has no
	// line feed yet; after a line feed the buffer is emptied.
	if (isEnableAutoInput) {
	    checkAutoInput();
	}
	createLog();
    }

    private void createLog() {
	// Characters arrive singly and this runs after each one, so the line feed is found as soon as
	// its last character arrives and always sits at the end of the buffer.
	if (buf.toString().indexOf(lineFeedChar)<0) {
	    return;
	}

	// 改行コードを除去
	int endIndex = buf.toString().length()-lineFeedChar.length();

	// Example: buffer "show\r\n" with line feed "\r\n" gives endIndex 4 and line "show"; a bare
	// "\r\n" gives endIndex 0 and logs an empty line.
	String line = "";
	if (endIndex>0) {
	    line = buf.toString().substring(0,endIndex);
	}

	userLogWriter.writeAmsCommunicationLog(direction, line, true);
	buf = new StringBuffer();
    }

    private void checkAutoInput() throws IOException {
        TelnetData.AutoInputResult autoInputResult;
        try {
            autoInputResult = telnetDataAccessManagement.getAutoInputString(buf.toString());
        } catch (ExpandException e) {
            log.error("DocumentError", e);
            // The user sees the error message, then the exception text, then CRLF.
            userIO.write(TelnetPromptMessage.getDocumentExceptionMessage() + e + TelnetPromptMessage.getEnterCode());
            return;
        }
        // Null means nothing matched, so nothing is sent to the node.
        if (autoInputResult != null) {
            reverseStream.send(autoInputResult.getResult());
        }
    }
}
