/*
 * Signals that a lookup found more than one record where exactly one was required; each
 * constructor passes its message and cause straight to DocumentException.
 */
package voss.configurator.document.table;

import voss.configurator.document.DocumentException;

public class AmbiguousException extends DocumentException {
    
    private static final long serialVersionUID = 1L;

    public AmbiguousException() {
        
    }

    public AmbiguousException(String message) {
        super(message);
    }

    public AmbiguousException(String message, Throwable cause) {
        super(message, cause);
    }

    public AmbiguousException(Throwable cause) {
        super(cause);
    }

}
