/*
 * Base for states in which the authorised user is attached to one particular node. The constructor
 * loads that node's telnet data for the user from the shared data store. checkConnectability first
 * tests the user's permission to connect to the node by name and then whether the node lock is
 * available, and it returns one of the CONNECTION_ constants. Subclasses supply close to tear the
 * connection down.
 */
package voss.configurator.accessmanagement.telnetstate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.NodeLockManager;
import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetUser;
import voss.configurator.accessmanagement.UserLogWriter;
import voss.configurator.document.DocumentException;
import voss.configurator.document.Node;
import voss.configurator.document.authorization.NodeConnectionSubject;
import voss.configurator.document.remote.DataStoreManager;
import voss.configurator.document.telnet.TelnetData;

public abstract class NodeConnectedState extends AuthorizedState {
	private static final Log log_ = LogFactory.getLog(NodeConnectedState.class);

	protected final Node node_;
	/**
	 * The constructor leaves this null; it is set only through setTaskID.
	 */
	protected String taskID_;
	protected final TelnetData telnetData_;

	public static final int CONNECTION_SUCCEEDED = 0;
	public static final int CONNECTION_FAILED_ACCESS_DENIED = 1;
	public static final int CONNECTION_FAILED_MAX_SESSION = 2;
	public static final int CONNECTION_FAILED_LOCKED = 3;

	public NodeConnectedState(final Node node, final TelnetIO telnetIO
			                                     , final TelnetUser telnetUser
									                         , final UserLogWriter userlogWriter) throws DocumentException {
		super(telnetIO,userlogWriter, telnetUser);
		node_ = node;
		telnetData_ = node_.getTelnetData(DataStoreManager.getInstance().getDataStore(),getTelnetUser());
	}

	/**
	 * Permission is checked before the lock, so a user without permission gets ACCESS_DENIED even
	 * when the node is locked; this method never returns CONNECTION_FAILED_MAX_SESSION.
	 */
	public int checkConnectability() {
	  log_.debug("checkConnectability user: "+getTelnetUser().getName());
		if (!(getTelnetUser().isAllowed(new NodeConnectionSubject(node_.getName())))) {
	    log_.warn("CONNECTION_FAILED_ACCESS_DENIED user: "+getTelnetUser().getName());
			return CONNECTION_FAILED_ACCESS_DENIED;
		}
		if (!NodeLockManager.getInstance().isLockAvailable(node_.getName(), getTelnetUser(), getUserIO())) {
      log_.warn("CONNECTION_FAILED_LOCKED user: "+getTelnetUser().getName());
			return CONNECTION_FAILED_LOCKED;
		}
		return CONNECTION_SUCCEEDED;
	}

  public void setTaskID(String taskID) {
    taskID_ = taskID;
  }

  public abstract void close();
}
