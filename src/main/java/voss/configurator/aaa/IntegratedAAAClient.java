/*
 * Asks the integrated AAA server whether one IP address is logged in, using a delegate HTTP client
 * built for each instance, and turns a positive answer into a User through the UserFactory.
 * isLoggedIn stores the address and the user under the object's lock. Once a user is found and a
 * LogoutListener has been set, it starts a daemon timer that asks the server again every interval.
 * When a later query finds no user, the stored user is cleared, the timer is cancelled and the
 * listener is notified outside the lock. After close the timer stops, and a check that reaches the
 * lock after close returns without notifying.
 */
package voss.configurator.aaa;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.ui.web.aaa.AAAResponse;
import voss.configurator.ui.web.aaa.NotLoggedInException;

/**
 * 統合AAAサーバに利用者のログイン状態を問い合わせる、1セッション分のクライアント。
 * サーバの URL はシステムプロパティ aaa.url。HTTP での問い合わせは ui.web.aaa.IntegratedAAAClient が行う。
 * ホストユーザリストに載っているアドレスは、サーバに問い合わせずそのユーザとする。
 * LogoutListener が登録されていれば、ログインを確かめたあと定期的に問い合わせ、
 * ログアウトしていたら通知する。
 */
public class IntegratedAAAClient {
	private static final Log log_ = LogFactory.getLog(IntegratedAAAClient.class);

	public static final String AAA_URL_PROPERTY = "aaa.url";

	/** ログアウトを確かめる間隔(ミリ秒) */
	private static final long LOGOUT_CHECK_INTERVAL = 60 * 1000;

	/**
	 * Shared by all instances but read only in the constructor, so a new list reaches only clients
	 * built after it is set.
	 */
	private static HostUserList hostUserList_;

	private final UserFactory userFactory_;
	private final voss.configurator.ui.web.aaa.IntegratedAAAClient client_;
	private String ipAddress_;
	private User user_;
	private LogoutListener logoutListener_;
	private Timer logoutTimer_;
	private boolean closed_ = false;

	public IntegratedAAAClient(UserFactory userFactory) throws IOException {
		this.userFactory_ = userFactory;
		this.client_ = new voss.configurator.ui.web.aaa.IntegratedAAAClient();
		// Read from the aaa.url system property at construction; if the property is unset, null is
		// passed to the delegate.
		this.client_.setServerUri(System.getProperty(AAA_URL_PROPERTY));
		this.client_.setHostUserList(hostUserList_);
	}

	/**
	 * 以後に作るクライアントが使うホストユーザリスト。
	 */
	public static void setHostUserList(HostUserList hostUserList) {
		hostUserList_ = hostUserList;
	}

	/**
	 * ipがログインしているかを問い合わせる。ログインしていれば、そのユーザを getUser() で返す。
	 */
	public boolean isLoggedIn(String ip) throws IOException {
		// The server is queried before the lock is taken, so a slow HTTP call does not block
		// getUser or the timer thread.
		User user = query(ip);
		synchronized (this) {
			// A failed login also overwrites the previous address and user, so the user becomes
			// null.
			this.ipAddress_ = ip;
			this.user_ = user;
		}
		if (user != null) {
			// The timer starts only if a listener is already set. If setLogoutListener is called
			// later, no check runs until the next successful isLoggedIn.
			startLogoutCheck();
		}
		return user != null;
	}

	private User query(String ip) throws IOException {
		AAAResponse response;
		try {
			response = this.client_.authorize(ip);
		} catch (NotLoggedInException e) {
			log_.debug("not logged in: " + ip);
			return null;
		}
		return this.userFactory_.createUser(response.getUserName(), response.getDisplayName());
	}

	public synchronized User getUser() {
		return this.user_;
	}

	/**
	 * 最後に問い合わせたアドレス。
	 */
	public synchronized String getIpAddress() {
		return this.ipAddress_;
	}

	public synchronized void setLogoutListener(LogoutListener listener) {
		this.logoutListener_ = listener;
	}

	private synchronized void startLogoutCheck() {
		// Does nothing after close, without a listener, or while a timer is already running, so
		// repeated logins share one timer.
		if (this.closed_ || this.logoutListener_ == null || this.logoutTimer_ != null) {
			return;
		}
		// Runs as a daemon thread, so it does not keep the JVM alive. The first check comes after
		// 60 * 1000 = 60000 ms, and later checks follow every 60000 ms.
		this.logoutTimer_ = new Timer("IntegratedAAA logout check", true);
		this.logoutTimer_.schedule(new TimerTask() {
			@Override
			public void run() {
				checkLogout();
			}
		}, LOGOUT_CHECK_INTERVAL, LOGOUT_CHECK_INTERVAL);
	}

	private void checkLogout() {
		String ip = getIpAddress();
		User user;
		try {
			user = query(ip);
		} catch (IOException e) {
			log_.warn("IntegratedAAA check failed: " + ip, e);
			return;
		}
		if (user != null) {
			return;
		}
		LogoutListener listener;
		synchronized (this) {
			// close may have run while the query was in flight; in that case nothing is cleared
			// and nothing is reported.
			if (this.closed_) {
				return;
			}
			this.user_ = null;
			listener = this.logoutListener_;
			// A Timer may be cancelled from inside its own task, so this run is the last check.
			stopLogoutCheck();
		}
		log_.info("logout: " + ip);
		// The listener runs outside the lock, so other threads calling getUser or close are not
		// blocked while it works.
		if (listener != null) {
			listener.receiveLogout(this);
		}
	}

	private synchronized void stopLogoutCheck() {
		if (this.logoutTimer_ != null) {
			this.logoutTimer_.cancel();
			this.logoutTimer_ = null;
		}
	}

	/**
	 * ログアウトの確認をやめる。以後リスナは呼ばれない。
	 */
	public synchronized void close() {
		// After this, startLogoutCheck refuses to start a timer. A later isLoggedIn still queries
		// the server but schedules no checks.
		this.closed_ = true;
		stopLogoutCheck();
	}
}
