/*
 * An IOException telling the caller to log in again over a new connection.
 */
package voss.configurator.document.telnet;

import java.io.IOException;

public class BackupConnectException extends IOException{

	public BackupConnectException(){
		super();
	}
	
	public BackupConnectException(String s){
		super(s);
	}
	
}
