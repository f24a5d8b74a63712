/*
 * A checked exception thrown when the dial step sees a busy reply, so the dialing loop can retry.
 */
package voss.configurator.document.telnet;

public class BusyException extends Exception {
	
	public BusyException(){
		super();
	}
	
	public BusyException(String message){
		super(message);
	}
	
	public BusyException(Throwable cause){
		super(cause);
	}
	
	public BusyException(String message, Throwable cause){
		super(message, cause);
	}

}
