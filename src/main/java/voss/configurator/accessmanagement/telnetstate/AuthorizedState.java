/*
 * Adds the authenticated telnet user to the user-connected state, so every authorised state
 * carries that user along with the user's terminal IO and log writer.
 */
package voss.configurator.accessmanagement.telnetstate;

import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetUser;
import voss.configurator.accessmanagement.UserLogWriter;

public abstract class AuthorizedState extends UserConnectedState {
  private final TelnetUser telnetUser_;

  public AuthorizedState(final TelnetIO userIO
                       , final UserLogWriter userLogWriter
                       , final TelnetUser telnetUser) {
    super(userIO, userLogWriter);
    telnetUser_ = telnetUser;
  }

  public TelnetUser getTelnetUser() {
    return telnetUser_;
  }

}
