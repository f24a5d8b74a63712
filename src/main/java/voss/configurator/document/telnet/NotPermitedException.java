/*
 * Checked exception whose four constructors pass the message and cause straight to Exception.
 */
package voss.configurator.document.telnet;

public class NotPermitedException extends Exception {

    public NotPermitedException() {
        super();
    }

    public NotPermitedException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public NotPermitedException(String message) {
        super(message);
    }

    public NotPermitedException(Throwable cause) {
        super(cause);
    }
}
