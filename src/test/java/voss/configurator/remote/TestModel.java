/*
 * Test interface with one int getter that can fail with RemoteException.
 */
package voss.configurator.remote;

import java.rmi.RemoteException;

public interface TestModel {
	
  public int get() throws RemoteException;
	
}
