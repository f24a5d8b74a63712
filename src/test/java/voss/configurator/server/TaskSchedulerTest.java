/*
 * Drives TaskSchedulerModel and TaskListModel from concurrent threads and checks that both sides
 * of each scenario finish. Each scenario runs an activate-and-load thread against a second thread
 * that either unloads a task or runs a check. Workers report success through the volatile flags
 * t1end and t2end and report failure through f. The main thread polls these every 100 ms. The
 * class implements RemoteSubscriber so that it can subscribe to the task list and learn of row
 * removals through notifyEvent.
 */
package voss.configurator.server;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.logging.Logger;

import junit.framework.TestCase;

import voss.configurator.document.CheckResult;
import voss.configurator.document.remote.TaskListModelFactory;
import voss.configurator.document.remote.TaskSchedulerModelFactory;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemotePublisher;
import voss.configurator.remote.RemoteSubscriber;
import voss.configurator.ui.lib.DialogInformation;
import voss.configurator.ui.lib.DialogResult;
import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.model.TableRowRemoveEvent;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.model.TaskSchedulerModel;

/**
 * {@link TaskScheduler}のテストではない。{@link TaskSchedulerModel}の呼び出しに関するテスト。
 */
public class TaskSchedulerTest extends TestCase implements Serializable,RemoteSubscriber {
	private static Logger log = Logger.getAnonymousLogger();
	/**
	 * Set only by notifyFail and never cleared, so a failure in one scenario also fails any later
	 * wait.
	 */
	private static volatile boolean f = false;
	private static volatile boolean t1end = false;
	private static volatile boolean t2end = false;
	/**
	 * Written by the check thread and busy-polled by the watcher thread; volatile so that the poll
	 * sees the write.
	 */
	private static volatile CheckResult checkResult = null;

	@Override
	public void setUp() throws Exception{
		System.setProperty("aaa.url", "http://127.0.0.1:12345/");
		System.setProperty("ams.address", "127.0.0.1");
		TaskScheduler ts = new TaskScheduler("tmp/deadlock2735_ds.dat");
		{
			TaskSchedulerModel ts2 = TaskSchedulerModelFactory.getTaskSchedulerModel("localhost");
			// The activate result is only logged, wrapped as "activate[...]".
			log.info(new StringBuilder("activate[").append(ts2.activate("192.168.0.103")).append("]").toString());
		}

		{
			TaskListModel facade = TaskListModelFactory.getTaskListModel("localhost");
			// Loads script 12877 and unloads task 12876, so the scenarios start from a known task
			// set; YesDialog accepts every prompt.
			facade.load(getContent("script_test_deadlock12877.xml"), new YesDialog());
			// unloadTask
			facade.unloadTask(new String[] { "12876" },new YesDialog());
		}

		Thread.sleep(1000);
	}

	/**
	 * The unload scenario runs first, then the check scenario, and each resets the completion
	 * flags itself.
	 */
	public void testDeadLock() throws Exception {
		// unloadTask
		deadLockUnloadMethod();
		// executeCheck
		deadLockCheckMethod();
	}

	public void deadLockCheckMethod() throws Exception {
		// The flags are reset so that the previous scenario's completion cannot satisfy this wait.
		t1end = t2end = false;
		// Activates one address and loads script 12876; t1end is set only if the load returns
		// normally.
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TaskSchedulerModel ts2 = TaskSchedulerModelFactory.getTaskSchedulerModel("localhost");
					log.info(new StringBuilder("activate[").append(ts2.activate("127.0.0.1")).append("]").toString());
					TaskListModel facade = TaskListModelFactory.getTaskListModel("localhost");
					facade.load(getContent("script_test_deadlock12876.xml"), new YesDialog());
					log.info("load done.");
					t1end = true;
				}
				catch(Exception e) {
					log.info(e.getMessage());
					notifyFail();
					throw new RuntimeException(e);
				}
			}
		});

		// Activates a different address and runs the check for 12877 while the load in t1 may be
		// in progress.
		Thread t2 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TaskSchedulerModel ts2 = TaskSchedulerModelFactory.getTaskSchedulerModel("localhost");
					log.info(new StringBuilder("activate[").append(ts2.activate("192.168.0.103")).append("]").toString());
					TaskListModel facade = TaskListModelFactory.getTaskListModel("localhost");
					// executeCheck
					checkResult = facade.executeCheck("12877", new YesDialog());
				}
				catch(Exception e) {
					log.info(e.getMessage());
					notifyFail();
					throw new RuntimeException(e);
				}
			}
		});

		// Spins until checkResult is non-null, or returns at once once f is set; in this scenario,
		// t2end means the check returned a result.
		Thread t3 = new Thread(new Runnable() {
			@Override
			public void run() {
				while (checkResult == null) {
					if (f) {
						return;
					}
				}
				log.info(new StringBuilder("CheckResult[").append(checkResult.toString()).append("] ").toString());
				t2end = true;
			}
		});

		// The watcher starts first so that it is already polling when the check can complete.
		t3.start();
		t2.start();

		t1.start();

		// The loop has no time limit; it ends only when both flags are set, or it fails once a
		// worker has called notifyFail.
		while (!t1end || !t2end) {
			Thread.sleep(100);
			if (f) {
				fail();
			}
		}
	}

	public void deadLockUnloadMethod() throws Exception {
		t1end = t2end = false;

		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TaskSchedulerModel ts2 = TaskSchedulerModelFactory.getTaskSchedulerModel("localhost");
					log.info(new StringBuilder("activate[").append(ts2.activate("127.0.0.1")).append("]").toString());
					TaskListModel facade = TaskListModelFactory.getTaskListModel("localhost");
					facade.load(getContent("script_test_deadlock12876.xml"), new YesDialog());
					log.info("load done.");
					t1end = true;
				}
				catch(Exception e) {
					log.info(e.getMessage());
					notifyFail();
					throw new RuntimeException(e);
				}
			}
		});

		// Subscribes before unloading so the TableRowRemoveEvent is not missed; this thread never
		// sets t2end itself, because notifyEvent does that on receipt.
		Thread t2 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TaskSchedulerModel ts2 = TaskSchedulerModelFactory.getTaskSchedulerModel("localhost");
					log.info(new StringBuilder("activate[").append(ts2.activate("192.168.0.130")).append("]").toString());
					TaskListModel facade = TaskListModelFactory.getTaskListModel("localhost");
					facade.subscribe(TaskSchedulerTest.this);
					facade.unloadTask(new String[] { "12877" },new YesDialog());
				}
				catch(Exception e) {
					log.info(e.getMessage());
					notifyFail();
					throw new RuntimeException(e);
				}
			}
		});

		t2.start();
		t1.start();

		while (!t1end || !t2end) {
			Thread.sleep(100);
			if (f) {
				fail();
			}
		}
	}

	/**
	 * Reads the whole file, one char at a time, from test/voss/configurator/document/ relative to
	 * the working directory, using FileReader's default charset.
	 */
	private static String getContent(String fileName) throws IOException {
		int ch;
		StringBuffer buf = new StringBuffer();
		Reader in = new BufferedReader(new FileReader(new StringBuilder("test/voss/configurator/document/").append(fileName).toString()), 4096);
		while((ch = in.read()) != -1) {
			buf.append((char)ch);
		}
		in.close();
		return buf.toString();
	}

	/**
	 * Invoked through the subscription made in the unload scenario; only a TableRowRemoveEvent
	 * counts as completion, and other events are just logged.
	 */
	@Override
	public void notifyEvent(RemotePublisher sender, Event event)
			throws RemoteException {
		log.info(event.toString());
		if (event instanceof TableRowRemoveEvent) {
			t2end = true;
		}
	}

	private static void notifyFail() {
		f = true;
	}

	/**
	 * Answers every dialog with DialogResult("Yes", "") and ignores close requests; it is
	 * Serializable so that it can be passed by value in remote calls.
	 */
	private class YesDialog implements DialogService,Serializable {
		private static final long serialVersionUID = 1L;
		@Override
		public void closeDialog(DialogInformation dialog) throws RemoteException {
		}
		@Override
		public DialogResult showDialog(DialogInformation dialog) throws RemoteException {
			return new DialogResult("Yes", "");
		}
	}
}
