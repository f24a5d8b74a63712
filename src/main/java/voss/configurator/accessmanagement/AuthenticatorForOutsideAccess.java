/*
 * Authenticates a connection from outside the configurator list by asking the integrated AAA
 * client whether the connecting host address is currently logged in; no credentials are read from
 * the telnet stream. The returned TelnetUser holds a getter that repeats this login check on every
 * call. A later logout therefore makes the getter yield null instead of the user.
 */
package voss.configurator.accessmanagement;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.server.ServerNotActiveException;

import voss.configurator.aaa.IntegratedAAAClient;
import voss.configurator.aaa.User;

public class AuthenticatorForOutsideAccess implements Authenticator {

	private final InetAddress inetAddress_;
	private final IntegratedAAAClient integratedAAAClient_;
	
	public AuthenticatorForOutsideAccess(InetAddress inetAddress,  IntegratedAAAClient integratedAAAClient) {
		inetAddress_ = inetAddress;
		integratedAAAClient_ = integratedAAAClient;
	}

	/**
	 * 認証を行う.
	 */
	public TelnetUser authenticate() throws AuthenticationException, IOException, ServerNotActiveException {
		// 認証を行う。外部のプロバイダーの認証を受けて入ってないと接続させない。
		if (!authentication()) {
            throw new AuthenticationException();
        }
        return new TelnetUser(false, new UserGetter(), inetAddress_);
	}
	
	/**
	 * 認証を行う。ログインし続けているかチェックする.
	 */
	private boolean authentication() throws IOException, ServerNotActiveException {
        // Both this first check and each later lookup key on the connecting client's host address
        // string.
        return integratedAAAClient_.isLoggedIn(inetAddress_.getHostAddress());
	}
	

    /**
     * ログインユーザを保持する.<br>
     */
	private class UserGetter implements TelnetUser.LoggedInUserGettable {
		
        /**
         * ログインユーザを取得する.<br>
         * ログアウトされていたらnullを返す。
         */
        public User getLoggedInUser() throws IOException {
        	// Checking again here makes the session follow the AAA client's current state rather
        	// than its state at connect time.
        	if (!integratedAAAClient_.isLoggedIn(inetAddress_.getHostAddress())) {
        		return null;
        	}
            return integratedAAAClient_.getUser();
        }
		
	}

}
