package voss.configurator.accessmanagement;

import java.io.IOException;
import java.rmi.server.ServerNotActiveException;

/**
 * 認証用IF.
 */

public interface Authenticator {
	
	/**
	 * 認証を行う.
	 * @return
	 * @throws AuthenticationException 認証失敗.
	 * @throws IOException
	 * @throws ServerNotActiveException
	 */
	TelnetUser authenticate() throws AuthenticationException, IOException, ServerNotActiveException;
}
