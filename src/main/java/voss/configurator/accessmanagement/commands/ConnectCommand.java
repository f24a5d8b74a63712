/*
 * Handles the connect and telnet commands. It looks up the node named by the second argument in
 * the data store, builds a connected state that suits the user, checks whether the connection is
 * allowed, and returns that state's perform result as the next state. Each failure is written to
 * the user operation log as unsuccessful and printed to the telnet output, and the current prompt
 * state is returned so the user stays at the prompt. A configurator user may pass a third
 * argument, which is recorded as the task ID on the log writer and on the connected state.
 */
package voss.configurator.accessmanagement.commands;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.NodeDictionary;
import voss.configurator.accessmanagement.SessionNotObservedException;
import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.accessmanagement.UserLogWriter;
import voss.configurator.accessmanagement.telnetstate.CommandPromptState;
import voss.configurator.accessmanagement.telnetstate.ConfiguratorConnectedState;
import voss.configurator.accessmanagement.telnetstate.NodeConnectedState;
import voss.configurator.accessmanagement.telnetstate.OutSideConnectedState;
import voss.configurator.accessmanagement.telnetstate.TelnetState;
import voss.configurator.document.DocumentException;
import voss.configurator.document.Node;
import voss.configurator.document.ProhibitedNodeException;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.remote.DataStoreManager;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.telnet.MaxSessionException;

public class ConnectCommand
	implements TelnetCommand
{

	private static final long serialVersionUID = 1L;

	private static Log log_ = LogFactory.getLog(ConnectCommand.class);

	public boolean isThisCommand(String command)
	{
		if (command == null) {
			return false;
		}
		// Only the first space-separated word is tested, so "telnet r1" and "connect r1 T1" match
		// while "connected r1" does not.
		if (!command.split(" ")[0].matches("connect|telnet")) {
			return false;
		}
		return true;
	}

	private NodeConnectedState createConnectedState(
		Node node, CommandPromptState state)
		throws
			DocumentException, IOException,
			ProhibitedNodeException, SessionNotObservedException
	{
		// Configurator users get a ConfiguratorConnectedState and everyone else gets an
		// OutSideConnectedState; either constructor may throw, and perform turns each exception
		// into a message for the user.
		if (state.getTelnetUser().isConfigurator()) {
			return new ConfiguratorConnectedState(node, state);
		}
		else {
			return new OutSideConnectedState(node, state);
		}
	}

	public TelnetState perform(
		String command, String args[], TelnetIO io, CommandPromptState state)
		throws IOException, CommandPerformException
	{
		log_.debug("+- TelnetConnectCommand perform");
		UserLogWriter userLog = state.getUserLogWriter();
		String taskID = null;

		String result = null;
		Node node = null;

		// args includes the command word itself, so "connect r1" has length 2; a third element is
		// kept as the task ID only for configurator users and is otherwise ignored.
		switch (args.length) {
		case 0:
		case 1:
			throw new CommandPerformException(
				TelnetPromptMessage.getMissingArgumentMessage());
		case 2:
			// valid case
			break;
		case 3:
			// for configurator
			if (state.getTelnetUser().isConfigurator()) {
				taskID = args[2];
				log_.debug("task id: " + taskID);
				userLog.setTaskID(taskID);
			}
			break;
		default:
			throw new CommandPerformException(
				TelnetPromptMessage.getTooManyArgumentsMessage());
		}

		try {
			// An unknown node name is reported to the user and logged, not thrown to the caller.
			node = DataStoreManager.getInstance().getDataStore()
					.getTable(Node.class).get(new StringIdentifier(args[1]));
		}
		catch (NotFoundRecordException e) {
			// the node is not found.
			result = TelnetPromptMessage.getNodeNotFoundMessage();
			userLog.writeAmsOperationLog(command, result, false);
			io.println(result);
			return state;
		}
		log_.debug("Node Name:" + node.getName());
		userLog.setNodeName_(node.getName());
		NodeConnectedState connectedState = null;
		try {
			connectedState = createConnectedState(node, state);
		}
		catch (DocumentException e) {
			log_.warn("", e);
			result = TelnetPromptMessage.getDocumentExceptionMessage() + " : " + e.getMessage();
		}
		catch (MaxSessionException me) {
			result = TelnetPromptMessage.getNodeSessionMaxMessage();
		}
		catch (IOException ie) {
			result = TelnetPromptMessage.getConnectionRefusedMessage();
		}
		catch (ProhibitedNodeException pe) {
			result = TelnetPromptMessage.getProhibitedNodeMessage();
		}
		catch (SessionNotObservedException se) {
			result = se.toString();
		}
		catch (Throwable t) {
			log_.error("createConnectedState failed", t);
			result = t.toString();
		}
		finally {
			// Every catch branch leaves connectedState null and sets result, so this block logs
			// and prints the failure and keeps the user at the current prompt.
			if (connectedState == null) {
				userLog.writeAmsOperationLog(command, result, false);
				io.println(result);
				return state;
			}
		}
		// taskID stays null unless a configurator supplied the third argument.
		connectedState.setTaskID(taskID);
		try {
			// Only codes 0, 1 and 3 are handled; any other code, 2 included, throws
			// IllegalStateException, and close still runs through the finally block.
			switch (connectedState.checkConnectability()) {
			case 0:	// connectable
			{
				log_.debug(
					"+- TelnetConnectCommand connected : " + node);
				userLog.writeAmsOperationLog(command, "", true);
				io.println(TelnetPromptMessage.getNodeConnectedMessage());
				// The connected state's own perform result becomes the next state, and close runs
				// after it returns.
				return connectedState.perform();
			}
			case 1:	// not permitted
			{
				result = TelnetPromptMessage.getNotPermitedMessage();
				userLog.writeAmsOperationLog(command, result, false);
				io.println(result);
				return state;
			}
			case 3:	// lock failed
				result = TelnetPromptMessage.getLockFailedMessage();
				userLog.writeAmsOperationLog(command, result, false);
				io.println(result);
				return state;
			default:
				throw new IllegalStateException(
					"Unknwon connection state");
			}
		}
		finally {
			connectedState.close();
		}
	}

	/**
	 * Available in every prompt mode, whether enabled or not.
	 */
	public boolean isValidMode(CommandPromptState state)
	{
		return true;
	}

	private Node findNode(String name)
	{
		log_.debug("+- TelnetConnectCommand findNode : " + name);
		return NodeDictionary.getInstance().findNode(name);
	}

}
