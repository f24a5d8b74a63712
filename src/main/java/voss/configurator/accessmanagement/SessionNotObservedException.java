/*
 * Checked exception raised when the disconnection-notification function detects an error; the
 * no-argument form supplies a fixed English message.
 */
package voss.configurator.accessmanagement;

/**
 * 切断の通知機能でエラーが検出されたときの例外。
 */
public class SessionNotObservedException extends Exception {
    private static final long serialVersionUID = 1L;


    public SessionNotObservedException() {
        super("Error detected in Notification function of disconnection.");
    }

    public SessionNotObservedException(String s) {
        super(s);
    }
}
