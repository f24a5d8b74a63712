/*
 * Runs the command prompt that a logged-in telnet user sees. Each pass of the loop writes a
 * prompt, reads a line, collapses its spaces, takes the first registered command that accepts the
 * line and, if the user is allowed to run it and the mode fits, performs it. A command that
 * returns this same state keeps the loop going. Any other state is handed back to the caller as
 * the next state. A null result, from end of input or an IO failure, ends the session after the
 * user's node locks are released. Each instance keeps its own enable flag.
 */
package voss.configurator.accessmanagement.telnetstate;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.NodeLockManager;
import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.accessmanagement.TelnetUser;
import voss.configurator.accessmanagement.UserLogWriter;
import voss.configurator.accessmanagement.commands.CommandPerformException;
import voss.configurator.accessmanagement.commands.ConnectCommand;
import voss.configurator.accessmanagement.commands.EnableCommand;
import voss.configurator.accessmanagement.commands.ExitCommand;
import voss.configurator.accessmanagement.commands.LockCommand;
import voss.configurator.accessmanagement.commands.QuitCommand;
import voss.configurator.accessmanagement.commands.ShowLockCommand;
import voss.configurator.accessmanagement.commands.TelnetCommand;
import voss.configurator.accessmanagement.commands.UnlockCommand;

public class CommandPromptState extends AuthorizedState {
  private final CommandFinder commandFinder_;
  private final UserConnectedState parentState_;
  private boolean enable_;
  private static Log log_
  = LogFactory.getLog(OutSideConnectedState.class);

  /**
   * Builds a nested prompt over the parent's terminal, log writer and user, and keeps the parent
   * so getParentState can return it; the enable flag starts false and is not copied from the
   * parent.
   */
  public CommandPromptState(final CommandPromptState parentState) {
    super(parentState.getUserIO(), parentState.getUserLogWriter(), parentState.getTelnetUser());
    parentState_ = parentState;
    commandFinder_ = createCommandFinder();
  }

  /**
   * Top-level prompt: getParentState returns null for it.
   */
  public CommandPromptState(final TelnetIO telnetIO, final TelnetUser telnetUser, final UserLogWriter userlogWriter) {
    super(telnetIO, userlogWriter, telnetUser);
    parentState_ = null;
    commandFinder_ = createCommandFinder();
  }

  /**
   * Each prompt gets its own finder, and the order matters because find returns the first command
   * whose isThisCommand accepts the line.
   */
  private CommandFinder createCommandFinder() {
    CommandFinder result = new CommandFinder();
    result.add(new ConnectCommand());
    result.add(new QuitCommand());
    result.add(new LockCommand());
    result.add(new UnlockCommand());
    result.add(new ShowLockCommand());
    result.add(new EnableCommand());
    result.add(new ExitCommand());
    return result;
  }

  /**
   * Node locks are released here only when the loop returns null; a non-null next state leaves
   * them untouched.
   */
  public TelnetState perform() {
    log_.debug("+- CommandPromptState perform");
    TelnetState state = commandLoop();
    if (state == null) {
      log_.debug("+- Clean up NodeLockManager");
      NodeLockManager.getInstance().unlock(getTelnetUser(), getUserIO());
    }
    return state;
  }

  private TelnetState commandLoop() {
    TelnetIO userIO = getUserIO();
    for (;;) {
      String line = null;
      try {
        userIO.write(TelnetPromptMessage.getPrompt(this));
        line = userIO.readLine();
        log_.debug("+- User Input : " + line);
        // A null from readLine means the user's side of the connection has closed.
        if (line == null) {
          return null;
        }
        // Runs of spaces are collapsed before trimming so createArguments can split on a single
        // space: "lock   node1 " becomes "lock node1" and then ["lock", "node1"].
        line = line.replaceAll(" +"," ");
        line = line.trim();
        if (line.equals("")) {
          continue;
        }
        TelnetCommand command = commandFinder_.find(line);
        // An unknown command and a command the user may not run produce the same message, and both
        // are logged as failed operations.
        if (command == null || !(getTelnetUser().isAllowed(command))) {
          userIO.println(TelnetPromptMessage.getUnknownCommandMessage());
          getUserLogWriter().writeAmsOperationLog(line,TelnetPromptMessage.getUnknownCommandMessage(),false);
        } else if (!command.isValidMode(this)) {
          String msg = TelnetPromptMessage.getInvalidModeMessage();
          userIO.println(msg);
          getUserLogWriter().writeAmsOperationLog(line,msg,false);
        } else {
          TelnetState state = command.perform(line, createArguments(line), userIO, this);
          // This is a reference comparison: a command that stays at the prompt returns this, and
          // any other result, null included, leaves the loop.
          if (state != this) {
            return state;
          }
        }
      } catch (EOFException e) {
        return null;
      } catch (IOException e) {
        log_.debug("+- IOException : ",e);
        return null;
      } catch (CommandPerformException e) {

        // A failed command is logged with its message and shown to the user, and then the loop
        // prompts again; the session ends only if writing that message fails.
        getUserLogWriter().writeAmsOperationLog(line,e.getMessage(),false);
        try {
        userIO.println(e.getMessage());
        } catch (IOException er) {
          log_.debug("+- IOException : " + e);
          return null;
        }

      }
    }
  }

  /**
   * Relies on the line already being trimmed with single spaces, so no empty tokens are produced.
   */
  private String[] createArguments(String lineString) {
    return lineString.split(" ");
  }

  /**
   * Holds the commands in a list that find searches in insertion order, returning null when none
   * match.
   */
  private static class CommandFinder {
    List<TelnetCommand> comanndList_ = new ArrayList<TelnetCommand>();

    public void add(TelnetCommand telnetCommand) {
      comanndList_.add(telnetCommand);
    }

    public TelnetCommand find(final String command) {
      for (Iterator iterator = comanndList_.iterator(); iterator.hasNext();) {
        TelnetCommand each = (TelnetCommand) iterator.next();
        if (each.isThisCommand(command)) {
          return each;
        }
      }
      return null;
    }
  }

  public void setEneble(boolean b) {
    enable_ = b;
  }

  public boolean isEnable() {
    return enable_;
  }

  public TelnetState getParentState() {
    return parentState_;
  }
}
