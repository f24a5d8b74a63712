/*
 * Sample syslog model whose constructor starts a background thread that, once a second, passes a
 * fixed text plus the current date and time to the inherited fireEvent.
 */
package voss.configurator.ui.sample;

import java.util.Date;

import voss.configurator.ui.model.TextAppendEvent;

public class TaskAgentSyslogModelSample extends ModelSample {
	public TaskAgentSyslogModelSample() {
		FireUpdater fireupdater = new FireUpdater();
		fireupdater.start();
	}

	private class FireUpdater extends Thread {
		public void run() {
			while (true) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
		
				fireEvent(new TextAppendEvent("hoge hoge " + (new Date()).toString() + "\n"));
			}
		}
	}
}
