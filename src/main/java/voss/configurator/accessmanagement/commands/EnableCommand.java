/*
 * Handles the exact command enable, which is offered only while the state is not yet enabled: it
 * returns a copy of the current prompt state with the enable flag set and logs the operation as
 * successful.
 */
package voss.configurator.accessmanagement.commands;

import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.telnetstate.CommandPromptState;
import voss.configurator.accessmanagement.telnetstate.TelnetState;

public class EnableCommand
	implements TelnetCommand
{

	private static final long serialVersionUID = 1L;

	public boolean isThisCommand(String command)
	{
		// The whole line must equal "enable", so any trailing word means no match.
		return command.equals("enable");
	}

	public TelnetState perform(String command, String args[], TelnetIO io, CommandPromptState state)
	{
		CommandPromptState result = new CommandPromptState(state);
		result.setEneble(true);

		state.getUserLogWriter().writeAmsOperationLog(command, "", true);
		return result;
	}

	public boolean isValidMode(CommandPromptState state)
	{
		return !state.isEnable();
	}

}
