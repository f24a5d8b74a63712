/*
 * Exception type derived from CommandContextException; its four constructors add nothing of their
 * own and pass any message and cause straight to the superclass.
 */
package voss.configurator.server;

import voss.configurator.document.CommandContextException;

public class TaskGivingUpException
    extends CommandContextException { 

    private static final long serialVersionUID = 1;


    public TaskGivingUpException() {
      super();
    }

    public TaskGivingUpException(String message) {
      super(message);
    }

    public TaskGivingUpException(String message, Throwable cause) {
      super(message, cause);
    }

    public TaskGivingUpException(Throwable cause) {
      super(cause);
    }
}
