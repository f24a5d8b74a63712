/*
 * Connects a telnet user to a node through a MultiConnector and relays traffic both ways until the
 * node side finishes. The constructor opens the node connection only after checking that the
 * user's address is registered with NodeConnectionObserver. perform then links a node-to-user
 * stream and a user-to-node stream to each other, starts both threads and waits on the
 * node-to-user one only. It returns null when a DocumentException stops the streams from being
 * built; otherwise it returns a fresh top-level CommandPromptState. close reports the disconnect,
 * removes the session entry and closes the node IO.
 */
package voss.configurator.accessmanagement.telnetstate;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.ConfigRepositoryClient;
import voss.configurator.accessmanagement.NodeConnectionObserver;
import voss.configurator.accessmanagement.NodeToUserStream;
import voss.configurator.accessmanagement.SessionNotObservedException;
import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.accessmanagement.UserLogWriter;
import voss.configurator.accessmanagement.UserToNodeStream;
import voss.configurator.document.DocumentException;
import voss.configurator.document.Node;
import voss.configurator.document.telnet.MultiConnector;
import voss.configurator.document.telnet.NodeSessionManager;
import voss.configurator.document.telnet.TelnetData;
import voss.configurator.telnet.IOStream;

public class ConfiguratorConnectedState extends NodeConnectedState {
  private static final Log log_ = LogFactory.getLog(ConfiguratorConnectedState.class);
  private final IOStream nodeIO_;
  /**
   * Kept so that close can tell NodeSessionManager which connect method was used.
   */
  private final MultiConnector connector_;

  public ConfiguratorConnectedState(final Node node, final CommandPromptState commandPrompt) throws DocumentException,
      IOException, SessionNotObservedException {
    super(node, commandPrompt.getUserIO(), commandPrompt.getTelnetUser(), commandPrompt.getUserLogWriter());
    connector_ = new MultiConnector(node);
    // The session-count limit is checked only when the prompt that started the connection is not
    // in enable mode.
    connector_.setCheckSessionMax(!commandPrompt.isEnable());
    // The check runs before connect, so an unregistered address never opens a node connection.
    if (!NodeConnectionObserver.isRegistedAddress(commandPrompt.getTelnetUser().getInetAddress())) {
      log_.error(commandPrompt.getTelnetUser().getInetAddress() + " is not registed in NodeConnectionObserver.");
      throw new SessionNotObservedException();
    }
    nodeIO_ = connector_.connect();
  }

  public TelnetState perform() {
    log_.debug("+- ConfiguraterConnectedState perform");
    try {
      log_.debug("input[" + nodeIO_.getInputStream() + "]");
      log_.debug("input[" + nodeIO_.getOutputStream() + "]");
      NodeToUserStream nodeToUserStream;
      UserToNodeStream userToNodeStream;
      try {
        // Both streams share the same user IO and node IO; the node-to-user stream also gets the
        // node's newline character from telnetData_.
        nodeToUserStream = new NodeToConfiguratorStream(getUserIO(), nodeIO_, node_, telnetData_, getUserLogWriter(), telnetData_.getNewLineCharacter());
        userToNodeStream = new ConfiguraterToNodeStream(getUserIO(), nodeIO_, node_, telnetData_, getUserLogWriter());
      } catch (DocumentException e) {
        log_.warn("", e);
        getUserIO().println(TelnetPromptMessage.getDocumentExceptionMessage());
        return null;
      }
      getUserLogWriter().writeAmsCommunicationLog("connect");
      // Each stream is given its partner before either thread starts.
      nodeToUserStream.setReverseStream(userToNodeStream);
      userToNodeStream.setReverseStream(nodeToUserStream);
      nodeToUserStream.start();
      userToNodeStream.start();
      // Only the node-to-user thread is joined; when it ends, perform carries on without waiting
      // for the user-to-node thread.
      nodeToUserStream.join();
    } catch (IOException ex) {
      responseError(TelnetPromptMessage.getConnectionRefusedMessage());
    } catch (InterruptedException ex2) {
      responseError(TelnetPromptMessage.getConnectionRefusedMessage());
    }
    log_.debug("+- ConfiguraterConnectedState perform end");
    // A new top-level prompt is returned, so the enable flag of the prompt that opened the
    // connection is not carried back.
    return new CommandPromptState(this.getUserIO(), this.getTelnetUser(), this.getUserLogWriter());
  }

  private void responseError(String connectionfaultMesseage) {
    try {
      getUserIO().println(TelnetPromptMessage.getConnectionRefusedMessage());
    } catch (IOException e) {
      log_.info("", e);
    }
  }

  private class ConfiguraterToNodeStream extends UserToNodeStream {
    public ConfiguraterToNodeStream(TelnetIO userIO, IOStream io, Node node, TelnetData telnetData, UserLogWriter userLogWriter)
        throws IOException, DocumentException {
      super(userIO, io, node, telnetData, userLogWriter);
    }

    /**
     * A user line counts as complete for logging once the buffered text ends with a line feed.
     */
    @Override
    protected boolean isReachedToEndOfLine() {
      return logBuffer_.toString().endsWith("\n");
    }
  }

  private class NodeToConfiguratorStream extends NodeToUserStream {
    public NodeToConfiguratorStream(TelnetIO userIO, IOStream io, Node node, TelnetData telnetData,
        UserLogWriter userLogWriter, String lineFeedChar) throws IOException, DocumentException {
      super(userIO, io, node, telnetData, userLogWriter, lineFeedChar);
    }

    @Override
    public void close() throws IOException {
      log_.debug("close(" + this + ")");
      isEnd_ = true;
      inputStream.close();
    }
  }

  @Override
  public void close() {
    log_.debug("close()");
    NodeConnectionObserver.notifyDisconnect(getTelnetUser().getInetAddress(), node_, taskID_);
    ConfigRepositoryClient.sendDisconnectEvent(node_);
    NodeSessionManager.getInstance().removeNodeConnection(connector_.getUsedConnectMethod());
    getUserLogWriter().writeAmsCommunicationLog("disconnect");
    try {
      nodeIO_.close();
    } catch (IOException e) {
      log_.debug(e);
    }
  }
}
