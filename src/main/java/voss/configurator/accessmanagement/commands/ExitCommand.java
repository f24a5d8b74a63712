/*
 * Handles the exact command exit, which is valid only in enabled mode: it logs the operation as
 * successful and returns the parent of the current prompt state as the next state.
 */
package voss.configurator.accessmanagement.commands;

import java.io.IOException;

import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.telnetstate.CommandPromptState;
import voss.configurator.accessmanagement.telnetstate.TelnetState;

public class ExitCommand
	implements TelnetCommand
{

	private static final long serialVersionUID = 1L;

	public boolean isThisCommand(String command)
	{
		// Any extra word after exit makes the string differ, so it does not match.
		return command.equals("exit");
	}

	public TelnetState perform(String command, String args[], TelnetIO io, CommandPromptState state) throws IOException
	{
		state.getUserLogWriter().writeAmsOperationLog(command, "", true);
		return state.getParentState();
	}

	public boolean isValidMode(CommandPromptState state)
	{
		return state.isEnable();
	}

}
