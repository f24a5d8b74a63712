/*
 * Checked exception keeping both a message and a cause; Server prints both before exiting.
 */
package voss.configurator.server;

/**
 * サーバを終了させる誤り。
 */
public class ServerExitException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerExitException(String message, Throwable cause) {
		super(message, cause);
	}
}
