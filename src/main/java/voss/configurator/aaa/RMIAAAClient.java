/*
 * A process-wide singleton that maps caller IP addresses to the IntegratedAAAClient that found
 * them logged in. login asks the AAA server about the current RMI caller, or about a given
 * address, and stores the client on success or drops any stored one on failure. getUser then reads
 * the user from the stored client. bindToThread lets a thread act for another address once that
 * address is confirmed logged in. setUserFactory must be called before login, because every new
 * client is built with the factory.
 */
package voss.configurator.aaa;

import java.io.IOException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RMI の呼び出し元のユーザを決める。呼び出し元のアドレスごとに IntegratedAAAClient を持つ。
 * 他システムからの依頼ではアドレスをスレッドに結びつけ(bindToThread)、そのアドレスを呼び出し元とする。
 */
public class RMIAAAClient {
	private static final Log log_ = LogFactory.getLog(RMIAAAClient.class);

	private static final RMIAAAClient instance_ = new RMIAAAClient();

	/**
	 * Guarded by synchronizing on the map itself. It holds one client per address, and a later
	 * successful login replaces the earlier client.
	 */
	private final Map<String, IntegratedAAAClient> clients_ = new HashMap<String, IntegratedAAAClient>();
	/**
	 * Stays set on the thread until unbindFromThread removes it, even across later calls on the
	 * same thread.
	 */
	private final ThreadLocal<String> boundAddress_ = new ThreadLocal<String>();
	private UserFactory userFactory_;

	private RMIAAAClient() {
	}

	public static RMIAAAClient getInstance() {
		return instance_;
	}

	public void setUserFactory(UserFactory userFactory) {
		this.userFactory_ = userFactory;
	}

	/**
	 * スレッドに結びつけたアドレス、無ければ RMI の呼び出し元のアドレス。
	 * RMI の呼び出しの外では null。
	 */
	public String getClientHost() {
		// A bound address takes priority, even inside an RMI call.
		String ip = this.boundAddress_.get();
		if (ip != null) {
			return ip;
		}
		try {
			// Throws ServerNotActiveException when the current thread is not serving an RMI call.
			return RemoteServer.getClientHost();
		} catch (ServerNotActiveException e) {
			log_.debug("not in a remote call", e);
			return null;
		}
	}

	public User getUser() {
		return getUser(getClientHost());
	}

	/**
	 * ipでログインしたユーザ。ログインしていなければ null。
	 */
	public User getUser(String ip) {
		IntegratedAAAClient client = getIntegratedAAAClient(ip);
		// A null address or no stored client gives null, and so does a stored client whose logout
		// check has cleared its user.
		return client == null ? null : client.getUser();
	}

	public IntegratedAAAClient getIntegratedAAAClient(String ip) {
		if (ip == null) {
			return null;
		}
		synchronized (this.clients_) {
			return this.clients_.get(ip);
		}
	}

	/**
	 * ipを呼び出し元としてこのスレッドに結びつける。
	 * 
	 * @throws AuthorizationFailedException ipがログインしていないとき
	 * @throws IntegratedAAAException 統合AAAサーバに問い合わせられないとき
	 */
	public void bindToThread(String ip) throws AuthorizationFailedException, IntegratedAAAException {
		// The address is bound only after a successful login, which also stores its client for
		// getUser.
		if (!login(ip)) {
			throw new AuthorizationFailedException("not logged in: " + ip);
		}
		this.boundAddress_.set(ip);
	}

	public void unbindFromThread() {
		this.boundAddress_.remove();
	}

	/**
	 * RMI の呼び出し元がログインしているかを統合AAAサーバに問い合わせる。
	 */
	public boolean login() throws IntegratedAAAException {
		return login(getClientHost());
	}

	private boolean login(String ip) throws IntegratedAAAException {
		// A null address (outside an RMI call, with nothing bound) counts as not logged in, and
		// the server is not asked.
		if (ip == null) {
			return false;
		}
		try {
			// A new client is built for every login, and the server is queried before the map lock
			// is taken.
			IntegratedAAAClient client = new IntegratedAAAClient(this.userFactory_);
			boolean loggedIn = client.isLoggedIn(ip);
			synchronized (this.clients_) {
				if (loggedIn) {
					this.clients_.put(ip, client);
				} else {
					// A failed login removes any client left from an earlier login, so getUser
					// stops returning the old user.
					this.clients_.remove(ip);
				}
			}
			return loggedIn;
		} catch (IOException e) {
			log_.error("IntegratedAAA error: " + ip, e);
			// The IOException is wrapped, and only its message is kept.
			throw new IntegratedAAAException(e.getMessage());
		}
	}
}
