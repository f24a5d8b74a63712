/*
 * Sample telnet response model whose constructor starts a background thread that loops without
 * end. It sends a fake prompt, then a command line, then its output through fireEvent, one piece
 * per second.
 */
package voss.configurator.ui.sample;

import voss.configurator.ui.model.TextAppendEvent;

public class TaskAgentTelnetResponseModelSample extends ModelSample {
	public TaskAgentTelnetResponseModelSample() {
		FireUpdater fireupdater = new FireUpdater();
		fireupdater.start();
	}

	private class FireUpdater extends Thread {
		public void run() {
			while (true) {
				try {
					// An interrupt is swallowed here, so it only cuts this wait short and never
					// stops the loop.
					sleep(1000);
				} catch (InterruptedException e) {
				}
		
				fireEvent(new TextAppendEvent("prompt>"));

				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
		
				fireEvent(new TextAppendEvent("show hoge\n"));

				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
		
				fireEvent(new TextAppendEvent("hoge\nhoge\n\n"));
			}
		}
	}
}
