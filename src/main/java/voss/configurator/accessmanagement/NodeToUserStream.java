/*
 * Carries node output to the telnet user. run reads the node one byte at a time, echoes each byte
 * to the user and passes it to a NodeToUserDelayedTransactor for line logging and optional auto
 * input. Subclasses turn auto input on through setIsEnableAutoInput. The loop ends when the node
 * stream ends or fails, and the user is then told the node disconnected. It also ends when writing
 * to the user fails. In every case the finally block closes the reverse stream, so
 * setReverseStream must be called before run.
 */
package voss.configurator.accessmanagement;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.DocumentException;
import voss.configurator.document.Node;
import voss.configurator.document.telnet.TelnetData;
import voss.configurator.telnet.IOStream;

/**
 * ノードからの出力を受け取りクライアントに送るもの。
 * テルネットユーザに対する処理もここで行う。
 * より下位のクラスで、autoInputの処理を行う。
 */
public abstract class NodeToUserStream extends CommunicationStream {
  private static final Log log_ = LogFactory.getLog(NodeToUserStream.class);

  protected final InputStream inputStream;
  private final NodeToUserDelayedTransactor delayedTransactor;
  protected final String lineFeedChar_;

  public NodeToUserStream(TelnetIO userIO, IOStream io, Node node, TelnetData telnetData, UserLogWriter userLogWriter, String lineFeedChar)
      throws IOException, DocumentException {
    super(userIO, io, node, userLogWriter, UserLogWriter.RECEIVE_DIRECTION);
    this.lineFeedChar_ = lineFeedChar;
    this.inputStream = io.getInputStream();
    // The auto-input buffer size comes from a system property and defaults to 256; a non-numeric
    // value makes the constructor throw NumberFormatException.
    String bufSizeProperty = System.getProperty("ams.telnetData.autoInput.bufferSize");
    int bufSize;
    if (bufSizeProperty != null) {
      bufSize = Integer.parseInt(bufSizeProperty);
    } else {
      log_.warn("not defined property 'ams.telnetData.autoInput.bufferSize'");
      bufSize = 256;
    }
    // userLogWriter_ and direction_ are the inherited fields set by the super constructor, so
    // every logged line is tagged with the receive direction.
    this.delayedTransactor = new NodeToUserDelayedTransactor(userLogWriter_, lineFeedChar_, direction_, telnetData.getAccessManagement(), userIO, bufSize);
  }

  @Override
  public void send(String text) throws IOException {
    // Text sent to this stream goes to the user terminal, which is how the opposite stream
    // delivers output toward the user.
    userIO_.write(text);
  }

  protected void setIsEnableAutoInput(boolean isEnableAutoInput) {
    delayedTransactor.setIsEnableAutoInput(isEnableAutoInput);
  }

  @Override
  public void setReverseStream(CommunicationStream reverseStream) {
    reverseStream_ = reverseStream;
    // Both this stream and the transactor keep the reference: this one to close it on exit, the
    // transactor to send auto-input replies to the node.
    delayedTransactor.setReverseStream(reverseStream);
  }

  @Override
  public void run() {
    try {
      log_.info("+- NodeToUserStream start(" + this + ")");

      while (true) {
        int inchar;
        try {
          // Blocks until a byte arrives; -1 means the node closed the connection.
          inchar = inputStream.read();

          if (inchar == -1) {
            handleNodeDisconnection();
            break;
          }
        } catch (IOException e) {
          handleNodeDisconnection();
          break;
        }

        try {
          final char inputChar = (char)inchar;
          // The byte is echoed to the user before append, so the user sees it before any
          // auto-input reply goes to the node.
          userIO_.write(inchar);
          delayedTransactor.append(inputChar);
        } catch (IOException e) {
          log_.debug("User disconnected" + e);
          break;
        }
      }
    } finally {
      try {
        // Closing the opposite stream stops the user-to-node direction as well, so neither side
        // stays open alone.
        reverseStream_.close();
      } catch (IOException e1) {
        log_.info("NodeToUserStream reverse close :", e1);
      }
    }
  }

  private void handleNodeDisconnection() {
    log_.debug("node disconnected");
    try {
      // The message starts with CRLF so it begins on a fresh line after any partial node output.
      userIO_.println(TelnetPromptMessage.getEnterCode() +
          TelnetPromptMessage.getNodeDisConnectedMessage());
    } catch (IOException e1) {
      log_.warn("Cannot response error message", e1);
    }
  }

  protected void handleInput(char in) throws IOException {
    //do nothing
  }

}
