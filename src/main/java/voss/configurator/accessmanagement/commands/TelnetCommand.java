/*
 * Contract for a telnet prompt command: isThisCommand picks the command from the typed line,
 * isValidMode tells whether the current prompt state allows it, and perform runs it and returns
 * the next state.
 */
package voss.configurator.accessmanagement.commands;

import java.io.IOException;

import voss.configurator.aaa.Subject;
import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.telnetstate.CommandPromptState;
import voss.configurator.accessmanagement.telnetstate.TelnetState;

public interface TelnetCommand
	extends Subject
{

	public boolean isThisCommand(String command);

	public TelnetState perform(String command, String args[], TelnetIO io, CommandPromptState state)
		throws IOException, CommandPerformException;

	public boolean isValidMode(CommandPromptState state);

}
