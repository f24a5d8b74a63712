/*
 * Starts the task-list window connected to a remote event dispatcher at the configurator.server
 * host, or the loopback address when that property is unset.
 */
package voss.configurator.ui;

import javax.swing.UIManager;

import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.ui.view.TaskListFrame;

public class TaskScheduler {
	public static void main(String[] args) {
		System.out.println("TaskScheduler");

		try {
		    String address = System.getProperty("configurator.server");
		    if( address == null ) {
		        System.err.println("'configurator.server' does not defined");
		        // With no -Dconfigurator.server, the client connects to the local machine and
		        // still starts after the warning.
		        address = "127.0.0.1";
		    }
		    
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		    new TaskListFrame(new RemoteEventDispatcher(address));

		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
}
