/*
 * Connects a telnet user to a node through an AutoBackupTelnetPrompt and relays traffic between
 * them. The constructor first refuses prohibited nodes, asking enable-mode users to confirm with y
 * or yes. It then builds the node prompt from flag bits and reads whether auto input is enabled.
 * perform registers this object as the login timeout source and may perform an automatic login and
 * show its output. It then starts a paired node-to-user and user-to-node stream and waits for the
 * node side to finish before returning a fresh CommandPromptState. The timeout getters turn a
 * system property given in seconds into milliseconds.
 */
package voss.configurator.accessmanagement.telnetstate;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

import voss.configurator.accessmanagement.ConfigRepositoryClient;
import voss.configurator.accessmanagement.NodeToUserStream;
import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.accessmanagement.UserLogWriter;
import voss.configurator.accessmanagement.UserToNodeStream;
import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.document.DocumentException;
import voss.configurator.document.Node;
import voss.configurator.document.ProhibitedNodeException;
import voss.configurator.document.remote.DataStoreManager;
import voss.configurator.document.telnet.AutoBackupTelnetPrompt;
import voss.configurator.document.telnet.NodeSessionManager;
import voss.configurator.document.telnet.TelnetData;
import voss.configurator.rdb.SessionManager;
import voss.configurator.telnet.IOStream;
import voss.configurator.telnet.LoginTimeoutValue;

public class OutSideConnectedState extends NodeConnectedState implements LoginTimeoutValue {
	/**
	 * Assigned in the constructor only after the prohibition check passes.
	 */
	private AutoBackupTelnetPrompt nodeTelnetPrompt_ = null;
	private final boolean isEnableAutoInput_;
  private static final Log log_ = LogFactory.getLog(OutSideConnectedState.class);
	private static final String USERID_TIMEOUT_SYSTEM_PROPERTY = "firstprompt.timeoutsec";
	private static final String PASSWORD_TIMEOUT_SYSTEM_PROPERTY = "firstprompt.timeoutsec";
	private static final String FIRSTPROMPT_TIMEOUT_SYSTEM_PROPERTY = "firstprompt.timeoutsec";

	public OutSideConnectedState(final Node node
			                   , final CommandPromptState prompt)
			              		 throws IOException, DocumentException, ProhibitedNodeException {
		super(node, prompt.getUserIO(),prompt.getTelnetUser(),prompt.getUserLogWriter());

		if (!confirmProhibition(prompt.isEnable())) {
			throw new ProhibitedNodeException();
		}
		// prompt flag bits: 1, 2 (enable mode only) and 4
		int flags = 1;
		if (prompt.isEnable()) {
			flags |= 2;
		}
		flags |= 4;
		// At this point flags is 7 for an enable-mode prompt and 5 otherwise.
		NodeProfile nodeProfile = node_.getNodeProfile(DataStoreManager.getInstance().getDataStore(),prompt.getTelnetUser());
		nodeTelnetPrompt_ = new AutoBackupTelnetPrompt(node_,nodeProfile,telnetData_,flags,getUserIO().getTelnetTermInfo());
		// Read once here; each OutsideNodeToUserStream that perform creates is configured with it.
		isEnableAutoInput_ = node_.isEnableAutoInput(DataStoreManager.getInstance().getDataStore(),prompt.getTelnetUser());
	}

	public TelnetState perform() {
	  log_.debug("+- OutSideConnectedState perform");
		TelnetIO userIO = getUserIO();
		try {
			// The LoginTimeoutValue getters below supply the login timeouts to telnetData_.
			telnetData_.setLoginTimeout(this);

			// Automatic login is turned off only when the property equals false, ignoring case; an
			// unset property or any other value leaves it on.
			boolean disableAutoLogin = "false".equalsIgnoreCase(System.getProperty("ams.telnetData.complementLoginPassword"));
			log_.debug("disableAutoLogin[" + disableAutoLogin + "]");
		  String nodeTelnetPromptLogin = null;
		  if (!disableAutoLogin) {
		    nodeTelnetPromptLogin  = nodeTelnetPrompt_.login();
		    // The node's login output is echoed to the user before the relay starts.
		    userIO.write(nodeTelnetPromptLogin);
		  }
			log_.debug("input["+nodeTelnetPrompt_.getIO().getInputStream()+"]");
			log_.debug("input["+nodeTelnetPrompt_.getIO().getOutputStream()+"]");
			NodeToUserStream nodeToUserStream;
			UserToNodeStream userToNodeStream;
			try {
				nodeToUserStream = new OutsideNodeToUserStream(userIO
						, nodeTelnetPrompt_.getIO(), node_, telnetData_
						, getUserLogWriter(), telnetData_.getNewLineCharacter());
				userToNodeStream = new OutsideUserToNodeStream(userIO
						, nodeTelnetPrompt_.getIO(), node_, telnetData_
						, getUserLogWriter());
			} catch (DocumentException e) {
			  log_.warn("",e);
				userIO.println(TelnetPromptMessage.getDocumentExceptionMessage());
				return null;
			}
			getUserLogWriter().writeAmsCommunicationLog("connect");
			// After the connect entry, the captured login text goes to the communication log one
			// line at a time; StringUtils.split drops empty lines.
			if (nodeTelnetPromptLogin != null) {
				for (String nodeTelnetPromptLoginLogOneLine : StringUtils.split(nodeTelnetPromptLogin, "\n")) {
        getUserLogWriter().writeAmsCommunicationLog("receive", nodeTelnetPromptLoginLogOneLine);
			  }
			}
			nodeToUserStream.setReverseStream(userToNodeStream);
			userToNodeStream.setReverseStream(nodeToUserStream);
			nodeToUserStream.start();
			log_.debug("OutsideNodeToUserStream@" + nodeToUserStream.hashCode() + " started.");
			userToNodeStream.start();
      log_.debug("OutsideUserToNodeStream@" + userToNodeStream.hashCode() + " started.");
			// Only the node-to-user thread is joined.
			nodeToUserStream.join();
		} catch (IOException ex) {
		  log_.info(ex.toString() + " occurred during user<=>node transmission.");
      responseError(TelnetPromptMessage.getNodeDisConnectedMessage());
		} catch (InterruptedException ex2) {
      log_.info(ex2.toString() + " occurred during user<=>node transmission.");
		}
		// A fresh top-level prompt is returned, so enable mode is not carried over.
		return new CommandPromptState(userIO,getTelnetUser(),getUserLogWriter());
	}

	private void responseError(String connectionfaultMesseage) {
		try {
			getUserIO().println(connectionfaultMesseage);
		} catch (IOException e) {
		  log_.debug(e.toString() + " occorred during responseError.");
		}
	}

	@Override
	public void close() {
		if (nodeTelnetPrompt_ != null) {
			try { nodeTelnetPrompt_.close(); }
			catch (IOException e) { log_.debug(e.toString() + " occorred during close.");}
		}
	  NodeSessionManager.getInstance().removeNodeConnection(nodeTelnetPrompt_.getUsedConnectMethod());
		ConfigRepositoryClient.sendDisconnectEvent(node_);
		getUserLogWriter().writeAmsCommunicationLog("disconnect");
		getUserLogWriter().setNodeName_(null);
	}

	private class OutsideUserToNodeStream extends UserToNodeStream {
		public OutsideUserToNodeStream(TelnetIO userIO, IOStream io, Node node,
				TelnetData telnetData, UserLogWriter userLogWriter)
		throws IOException, DocumentException {
			super(userIO, io, node, telnetData, userLogWriter);
		}

		@Override
		protected boolean isReachedToEndOfLine() {
			String line = logBuffer_.toString();
			// A user line counts as finished on a line feed or on a carriage return followed by
			// NUL, which is how telnet sends a bare CR.
			if (line.endsWith("\n") || line.endsWith("\r\0")) {
				return true;
			} else {
				return false;
			}
		}
	}

	private class OutsideNodeToUserStream extends NodeToUserStream {
		public OutsideNodeToUserStream(TelnetIO userIO, IOStream io, Node node,
				TelnetData telnetData, UserLogWriter userLogWriter, String lineFeedChar)
		throws IOException, DocumentException {
			super(userIO, io, node, telnetData, userLogWriter, lineFeedChar);
			// Passes on the auto-input setting that the outer state read in its constructor.
			setIsEnableAutoInput(isEnableAutoInput_);
		}
	}

	/**
	 * Returns true to allow the connection, and setting the disregardDb property to true skips the
	 * database check. A prohibited node is refused outright outside enable mode. In enable mode
	 * the user is warned and must answer y or yes, ignoring case, and end of input counts as no.
	 */
	private boolean confirmProhibition(final boolean enable) throws IOException {
		if ("true".equalsIgnoreCase(System.getProperty("disregardDb"))) {
			return true;
		}
		Session session;
		try {
			// Any failure to obtain the database session is rethrown as an IOException, which the
			// constructor then throws.
			session = SessionManager.getInstance().getSession();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException();
		}
		// Clearing the session evicts objects already loaded into it, so the prohibition flag is
		// not taken from that cache.
		session.clear();
	  if (node_.isProhibited(session)) {
		  if (!enable) {
        return false;
      }
			getUserIO().println(TelnetPromptMessage.getProhibitedNodePrompt());
			String s = getUserIO().readLine();
			if (s == null || (!s.equalsIgnoreCase("y") && !s.equalsIgnoreCase("yes"))) {
				return false;
			}
		}
		return true;
	}

	public long getFirstPromptTimeout() {
		return getTimeoutProperty(FIRSTPROMPT_TIMEOUT_SYSTEM_PROPERTY);
	}

	public long getPasswordTimeout() {
	  return getTimeoutProperty(PASSWORD_TIMEOUT_SYSTEM_PROPERTY);
	}

	public long getUserIdTimeout() {
	  return getTimeoutProperty(USERID_TIMEOUT_SYSTEM_PROPERTY);
	}

	/**
	 * Values are in seconds: an unset property gives 60000 ms, "30" gives 30000, and a non-numeric
	 * value is logged and yields -1.
	 */
	private long getTimeoutProperty(String key) {
		String s = System.getProperty(key);
		if (s == null) {
		  return 60000;
		}
    try {
      return Long.parseLong(s) * 1000;
    } catch (NumberFormatException e) {
      log_.error("invalid system property: " + key + "=" + s);
      return -1;
    }
	}
}
