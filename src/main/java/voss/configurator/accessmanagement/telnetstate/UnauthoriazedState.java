/*
 * Runs the authentication step of a telnet session and chooses the next state. It builds an
 * authenticator from the client's socket address, the session IO and the AAA client, then
 * authenticates the user. It stores the user in the log writer and writes the open-session access
 * log. A configurator, or a user allowed the telnet feature, gets a connected message and a
 * command-prompt state that shares the same IO and log writer. Any other user gets an
 * authorization-failed message and null. Authentication, IO and server-not-active failures also
 * end in null.
 */
package voss.configurator.accessmanagement.telnetstate;

import java.io.IOException;
import java.net.Socket;
import java.rmi.server.ServerNotActiveException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.IntegratedAAAClient;
import voss.configurator.accessmanagement.AuthenticationException;
import voss.configurator.accessmanagement.AuthenticatorFactory;
import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.accessmanagement.TelnetUser;
import voss.configurator.accessmanagement.UserLogWriter;
import voss.configurator.document.authorization.FeatureSubject;

public class UnauthoriazedState extends UserConnectedState {

    private final IntegratedAAAClient integratedAAAClient_;
    private final Socket socket;
    private static Log log_ = LogFactory.getLog(UnauthoriazedState.class);

    public UnauthoriazedState(Socket soc, IntegratedAAAClient integratedAAAClient, UserLogWriter userLog, TelnetIO telnetIO) {
        super(telnetIO, userLog);
        integratedAAAClient_ = integratedAAAClient;
        socket = soc;
    }

    public TelnetState perform() {
        log_.debug("+- UnauthoriazedState perform");
        try {
            AuthenticatorFactory factory = new AuthenticatorFactory(socket.getInetAddress(), getUserIO(), integratedAAAClient_);
            TelnetUser telnetUser = factory.create().authenticate();
            // The user is set before the open-session entry is written, so that entry carries the
            // user; the entry is written even when the check below then denies access.
            getUserLogWriter().setTelnetUser(telnetUser);
            getUserLogWriter().writeAmsAccessLog(UserLogWriter.OPEN_SESSION);

            // A configurator passes without the telnet feature check.
            if (telnetUser.isConfigurator() || telnetUser.isAllowed(FeatureSubject.TELNET)) {
                getUserIO().println(TelnetPromptMessage.getConnectedClient(telnetUser));
                log_.debug("+- Connect User Name : " + telnetUser.getName());
                return new CommandPromptState(getUserIO(), telnetUser, getUserLogWriter());
            } else {
                getUserIO().println(TelnetPromptMessage.getAuthorizationFailedMessage());
                // Null means there is no next state; the same value is used for every failure
                // below.
                return null;
            }

        } catch (AuthenticationException e) {
            log_.debug("+- AuthenticationException : " + e);
            return null;
        } catch (IOException e) {
            log_.debug("+- IOException : " + e);
            return null;
        } catch (ServerNotActiveException e) {
            log_.debug("+- ServerNotActiveException : " + e);
            return null;
        }
    }
}
