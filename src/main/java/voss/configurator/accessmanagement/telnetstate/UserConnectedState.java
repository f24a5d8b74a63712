/*
 * Abstract base for telnet states that already have a client connection. It holds the IO and user
 * log writer given at construction, so subclasses can pass the same pair to the next state.
 */
package voss.configurator.accessmanagement.telnetstate;

import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.UserLogWriter;

public abstract class UserConnectedState implements TelnetState {

    private final TelnetIO io_;
    private final UserLogWriter userlogWriter_;

    public UserConnectedState(TelnetIO userIO, UserLogWriter userLogWriter) {
        io_ = userIO;
        userlogWriter_ = userLogWriter;
    }

    public TelnetIO getUserIO() {
        return io_;
    }

    public UserLogWriter getUserLogWriter() {
        return userlogWriter_;
    }
}
