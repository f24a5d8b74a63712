/*
 * Checked exception that the telnet commands throw from perform to reject a command, usually
 * carrying a TelnetPromptMessage text such as the missing-argument or node-not-found message.
 */
package voss.configurator.accessmanagement.commands;

public class CommandPerformException
	extends Exception
{

	private static final long serialVersionUID = 1;

	public CommandPerformException()
	{
		super();
	}

	public CommandPerformException(String message)
	{
		super(message);
	}

	public CommandPerformException(String message, Throwable e)
	{
		super(message, e);
	}

	public CommandPerformException(Throwable e)
	{
		super(e);
	}

}
