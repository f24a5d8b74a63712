/*
 * Starts the task-monitor window connected to a remote event dispatcher at the server given by the
 * configurator.server system property, falling back to the local loopback address.
 */
package voss.configurator.ui;

import javax.swing.UIManager;

import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.ui.lib.RegistrySingleton;
import voss.configurator.ui.view.TaskMonitorFrame;

public class Monitor {
	public static void main(String[] args) {
		// The port is set on RegistrySingleton before any frame or dispatcher is created, so all
		// later registry use sees 1101.
		RegistrySingleton.setRegistoryPort(1101);
		try {
		    String address = System.getProperty("configurator.server");
		    if( address == null ) {
		        System.err.println("'configurator.server' does not defined");
		        address = "127.0.0.1";
		    }
		    
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		    new TaskMonitorFrame(new RemoteEventDispatcher(address));
		} catch (Exception e) {
		    // Any failure, including look-and-feel or connection errors, is only printed; no
		    // window appears and main returns.
		    e.printStackTrace();
		}
	}
}
