/*
 * Callback told that the user has logged out, and given the client that noticed it.
 */
package voss.configurator.aaa;

/**
 * 統合AAAからのログアウトを受け取る。
 */
public interface LogoutListener {
	void receiveLogout(IntegratedAAAClient sender);
}
