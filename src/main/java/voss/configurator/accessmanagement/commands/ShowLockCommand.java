/*
 * Handles show lock. It prints each lock held in NodeLockManager as a two-column table of node
 * name and user name, or prints a fixed line when no locks exist. It then logs the operation as
 * successful and returns the current state.
 */
package voss.configurator.accessmanagement.commands;

import java.io.IOException;

import voss.configurator.accessmanagement.NodeLockManager;
import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.accessmanagement.UserLogWriter;
import voss.configurator.accessmanagement.telnetstate.CommandPromptState;
import voss.configurator.accessmanagement.telnetstate.TelnetState;

public class ShowLockCommand
	implements TelnetCommand
{
	private static final long serialVersionUID = 1L;

	public boolean isThisCommand(String command)
	{
		// At least two words are needed, and only the first two are compared, so "show lock"
		// matches but "show" alone does not.
		String[] cmd = command.split(" ");
		if (cmd.length < 2) {
			return false;
		}
		if (!cmd[0].equals("show")) {
			return false;
		}

		if (!cmd[1].equals("lock")) {
			return false;
		}

		return true;
	}

	public TelnetState perform(
		String command, String[] args, TelnetIO io, CommandPromptState state)
		throws IOException,
			CommandPerformException
	{
		UserLogWriter userLog;
		userLog = state.getUserLogWriter();

		// Exactly two arguments are accepted, so anything typed after show lock is rejected as too
		// many.
		if (args.length < 2) {
			throw new CommandPerformException(
				TelnetPromptMessage.getMissingArgumentMessage());
		}
		if (args.length > 2) {
			throw new CommandPerformException(
				TelnetPromptMessage.getTooManyArgumentsMessage());
		}

		if (NodeLockManager.getInstance().allLocks().size() != 0) {
			// Column widths start at the header lengths of 4 and grow to the longest node and user
			// names; for example, nodes "r1" and "core-router" give a node width of 11.
			int maxNodeLen = "Node".length();
			int maxUserLen = "User".length();

			for (NodeLockManager.LockInfo lockInfo :
					NodeLockManager.getInstance().allLocks())
			{
				if (lockInfo.getNodeName().length() > maxNodeLen) {
					maxNodeLen = lockInfo.getNodeName().length();
				}

				if (lockInfo.getUser().getName().length() > maxUserLen) {
					maxUserLen = lockInfo.getUser().getName().length();
				}
			}

			io.write("Node");
			// Starting at 4 pads the header "Node" out to the node column width.
			for (int i = 4; i < maxNodeLen; i++) {
				io.write(' ');
			}

			io.write("  User" + TelnetPromptMessage.getEnterCode());

			// The rule spans both columns plus the two-space gap; a node width of 11 and a user
			// width of 5 give 18 dashes.
			for (int i = 0; i < (maxNodeLen + maxUserLen + 2); i++) {
				io.write('-');
			}
			io.write(TelnetPromptMessage.getEnterCode());

			for (NodeLockManager.LockInfo lockInfo :
					NodeLockManager.getInstance().allLocks())
			{
				io.write(lockInfo.getNodeName());

				// Each node name is padded to the column width so that the user names line up
				// after the gap.
				for (int i = lockInfo.getNodeName().length();
						i < maxNodeLen; i++)
				{
					io.write(' ');
				}

				io.write("  "
					+ lockInfo.getUser().getName() + TelnetPromptMessage.getEnterCode());
			}
		}
		else {
			io.write("No locked nodes are available."
					+ TelnetPromptMessage.getEnterCode());
		}
		userLog.writeAmsOperationLog(command, "", true);
		return state;
	}

	public boolean isValidMode(CommandPromptState state)
	{
		return true;
	}
}
