/*
 * Handles the exact command quit in any mode: it logs the operation as successful and returns null
 * instead of a next state.
 */
package voss.configurator.accessmanagement.commands;

import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.telnetstate.CommandPromptState;
import voss.configurator.accessmanagement.telnetstate.TelnetState;

public class QuitCommand
	implements TelnetCommand
{

	private static final long serialVersionUID = 1L;

	public boolean isThisCommand(String command)
	{
		return command.equals("quit");
	}

	public TelnetState perform(String command, String args[], TelnetIO io, CommandPromptState state)
	{
		state.getUserLogWriter().writeAmsOperationLog(command, "", true);
		// A null next state is what sets quit apart from exit, which returns the parent state.
		return null;
	}

	public boolean isValidMode(CommandPromptState state)
	{
		return true;
	}

}
