/*
 * Handles unlock <node>. It checks that exactly one node name follows the command word, resolves
 * that name through the data store, and releases the node's lock through NodeLockManager. In
 * enabled mode the privileged unlock is used, which takes only the node name; otherwise the lock
 * is released on behalf of the session's telnet user. Unlike lock, a refused unlock is not thrown:
 * the success or failure message is printed and logged with its outcome, and the current state is
 * returned.
 */
package voss.configurator.accessmanagement.commands;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.NodeLockManager;
import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.accessmanagement.TelnetUser;
import voss.configurator.accessmanagement.telnetstate.CommandPromptState;
import voss.configurator.accessmanagement.telnetstate.TelnetState;
import voss.configurator.document.Node;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.remote.DataStoreManager;
import voss.configurator.document.table.NotFoundRecordException;

public class UnlockCommand
	implements TelnetCommand
{

	private static final long serialVersionUID = 1L;

	/**
	 * The logger uses the LockCommand category, so unlock messages appear under lock's name.
	 */
	private final Log log_ = LogFactory.getLog(LockCommand.class);

	public boolean isThisCommand(String command)
	{
		// Only the first word is compared, so "unlock r1" matches.
		return command.split(" ")[0].equals("unlock");
	}

	public TelnetState perform(
		String command, String args[], TelnetIO io, CommandPromptState state)
		throws IOException, CommandPerformException
	{
		// args[0] is the command word, so one node name makes exactly two elements.
		if (args.length < 2) {
			throw new CommandPerformException(
				TelnetPromptMessage.getMissingArgumentMessage());
		}
		else if (args.length > 2) {
			throw new CommandPerformException(
				TelnetPromptMessage.getTooManyArgumentsMessage());
		}
		String nodeName = null;
		try {
			Node node = DataStoreManager.getInstance().getDataStore()
					.getTable(Node.class).get(new StringIdentifier(args[1]));
			nodeName = node.getName();
		}
		catch (NotFoundRecordException nnfe) {
			log_.debug(
				"Node: " + args[1] + " not found.");
			throw new CommandPerformException(
				TelnetPromptMessage.getNodeNotFoundMessage());
		}
		// The prompt state's enable flag decides which unlock path is taken.
		boolean success = unlock(nodeName, state.getTelnetUser(), io, state.isEnable());

		String result;
		if (success) {
			result = TelnetPromptMessage.getUnlockSucceededMessage();
		}
		else {
			result = TelnetPromptMessage.getUnlockFailedMessage();
		}
		state.getUserLogWriter().writeAmsOperationLog(command, result, success);
		io.println(result);
		return state;
	}

	private boolean unlock(String nodeName, TelnetUser user, TelnetIO io, boolean isEnable)
	{
		// The privileged call takes only the node name, so user and io are used only on the
		// non-privileged path.
		if (isEnable) {
			return NodeLockManager.getInstance().unlockPrivileged(nodeName);
		}
		return NodeLockManager.getInstance().unlock(nodeName, user, io);
	}

	public boolean isValidMode(CommandPromptState state)
	{
		return true;
	}
}
