/*
 * Action labelled "終了" that ends the whole JVM with exit status 0 when triggered.
 */
package voss.configurator.ui.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TaskMonitorExitAction extends AbstractAction {
	public TaskMonitorExitAction() {
		super("終了");
	}

	/**
	 * Quit the program by running System.exit(0)
	 */
	public void actionPerformed(ActionEvent e) {
		System.exit(0);
	}
}
