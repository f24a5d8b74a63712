/*
 * Signals an error reply from the access management server and carries the text received before
 * the line break.
 */
package voss.configurator.server.amstransport;

import java.io.IOException;

public class AccessManagementResponseException extends IOException {
    private static final long serialVersionUID = 1L;

    public AccessManagementResponseException() {
        super();
    }

    public AccessManagementResponseException(String message) {
        super(message);
    }

}
