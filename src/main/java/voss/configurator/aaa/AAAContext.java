/*
 * Holds one authentication query and its answer. The caller's address is fixed when the object is
 * built; the user's name, display name and authorized flag are filled in later. It implements
 * Serializable so it can travel over RMI.
 */
package voss.configurator.aaa;

import java.io.Serializable;

/**
 * 認証の問い合わせと結果。RMI で返されるので Serializable。
 */
public class AAAContext implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String addr_;
	private String name_;
	private String displayName_;
	/**
	 * Starts false, and only setAuthorized changes it, so a context can be authorized but never
	 * revoked.
	 */
	private boolean authorized_ = false;

	public AAAContext(String addr) {
		this.addr_ = addr;
	}

	public String getAddr() {
		return this.addr_;
	}

	/**
	 * ユーザの名前と表示名を写す。
	 */
	public void setUser(User user) {
		// A null user leaves the name and display name as they were.
		if (user == null) {
			return;
		}
		this.name_ = user.getName();
		this.displayName_ = user.getDisplayName();
	}

	public void setAuthorized() {
		this.authorized_ = true;
	}

	public boolean isAuthorized() {
		return this.authorized_;
	}

	public String getName() {
		return this.name_;
	}

	public String getDisplayName() {
		return this.displayName_;
	}
}
