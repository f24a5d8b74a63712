/*
 * Handles lock <node>. It first checks that exactly one node name follows the command word, then
 * resolves that name through the data store and asks NodeLockManager to lock the node for the
 * session's telnet user. Each failure, whether an unknown node or a refused lock, is thrown as a
 * CommandPerformException carrying the prompt message. Only success is written to the operation
 * log, and the current state is returned unchanged.
 */
package voss.configurator.accessmanagement.commands;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.NodeLockManager;
import voss.configurator.accessmanagement.NodeNotFoundException;
import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.accessmanagement.telnetstate.CommandPromptState;
import voss.configurator.accessmanagement.telnetstate.TelnetState;
import voss.configurator.document.Node;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.remote.DataStoreManager;
import voss.configurator.document.table.NotFoundRecordException;

public class LockCommand
	implements TelnetCommand
{

	private static final long serialVersionUID = 1L;

	private final Log log_ = LogFactory.getLog(LockCommand.class);

	public boolean isThisCommand(String command)
	{
		// Only the first word is compared, so "lock r1" matches.
		return command.split(" ")[0].equals("lock");
	}

	public TelnetState perform(
		String command, String args[], TelnetIO io, CommandPromptState state)
		throws CommandPerformException
	{
		log_.debug("lock perform");

		// args[0] is the command word, so exactly two elements are needed: the word and one node
		// name.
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
			// The stored node's name, not the typed argument, is what gets passed to the lock
			// manager.
			nodeName = node.getName();
		}
		catch (NotFoundRecordException nnfe) {
			log_.debug(
				"Node: " + args[1] + " not found.");
			throw new CommandPerformException(
				TelnetPromptMessage.getNodeNotFoundMessage());
		}

		try {
			if (NodeLockManager.getInstance().lock(nodeName, state.getTelnetUser(), io)) {
				log_.debug("lock succeeded");
			}
			else {
				log_.debug("lock failed");
				throw new CommandPerformException(TelnetPromptMessage.getLockFailedMessage());
			}
		}
		catch (NodeNotFoundException nnfe) {
			log_.debug("lock failed " + nnfe);
			throw new CommandPerformException(
				TelnetPromptMessage.getNodeNotFoundMessage());
		}
		state.getUserLogWriter().writeAmsOperationLog(command, "", true);
		return state;
	}

	public boolean isValidMode(CommandPromptState state)
	{
		return true;
	}
}
