/*
 * Runs one config-change script from the console against a remote configurator server. main reads
 * the script file and builds the client on an event dispatcher for the server address. The
 * constructor subscribes a scheduler subscriber, which activates the session and writes operation
 * logs, and a task-list subscriber, which loads the script, starts it as a task and hands it to a
 * StepAgent thread. Every failure is printed, logged and ended with System.exit. Status 201 means
 * a lock failure, 202 a session-limit failure, 500 any other error, and 0 a normal finish.
 */
package voss.configurator.ui.console;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.AuthorizationFailedException;
import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.document.DocumentException;
import voss.configurator.document.Node;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.table.Filter;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.telnet.MaxSessionException;
import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.server.ErrorDialog;
import voss.configurator.server.LockFailedException;
import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.lib.UISubscriber;
import voss.configurator.ui.model.LoadResult;
import voss.configurator.ui.model.MessageEvent;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.model.TaskSchedulerModel;
import voss.configurator.ui.model.TextAppendEvent;
import voss.configurator.ui.view.ClientTaskLogger;

/**
 * コンフィグ変更用のコンソールクライアント
 *
 */
public class Configurator {

	/**
	 * Accepts every node; it is used only to select all nodes for a debug log line.
	 */
	private static class SampleFilter implements Filter<Node>, Serializable {
		private static final long serialVersionUID = 1L;
		@Override
		public boolean isMatch(Node e) {
			return true;
		}
	}
	
	
	/** 共通ロガー */
	private static final Log log_ = LogFactory.getLog(Configurator.class);
	
	/** ダイアログサービス。 */
	private final DialogService consoleDialogService_;
	
	private final RemoteEventDispatcher dispatcher_;
	
	private final TaskSchedulerSubscriber taskScheduler_;
	
	/**
	 * This is static so the static error paths can close it before exiting; it stays null until a
	 * task has started.
	 */
	private static ClientTaskLogger clientTaskLogger;
	
	/**
	 * @param args
	 * 
	 * コンフィグ変更スクリプトのファイルパス
	 */
	public static void main(String[] args) {
		// reportCriticalError never returns, so each failed check ends the process here with
		// status 500.
		if (args.length == 0) {
			reportCriticalError("No argument. The first argument must be script file path name.");
		}
		if (args.length > 1) {
			reportCriticalError("Too many arguments.");
		}
		final String serverAddress = System.getProperty("configurator.server");
		if (serverAddress == null) {
			reportCriticalError("Property 'configurator.server' is not defined.");
		}
		
		Configurator configulator = null;
		try {
			configulator = new Configurator(
					new RemoteEventDispatcher(serverAddress),
					loadFile(args[0]));
		} catch (RemoteException e) {
			outEndLog(configulator);
			reportCriticalError(e);
		} catch (CantSubscribeException e) {
			outEndLog(configulator);
			reportCriticalError(e);
		} catch (IOException e) {
			outEndLog(configulator);
			reportCriticalError(e);
		} catch (RuntimeException e) {
			outEndLog(configulator);
			reportCriticalError(e);
		}
	}

	private static void outEndLog(Configurator configulator) {
		if (null != configulator) {
			configulator.outEndLog();
		}
	}

	/**
	 * Reads the whole file one char at a time using the platform default charset; an empty file
	 * gives "", and the reader is closed even if a read fails.
	 */
	private static String loadFile(String fileName) throws IOException {
		StringBuffer result = new StringBuffer();
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		int ch;
		try {
			while ((ch = in.read()) != -1) {
				result.append((char) ch);
			}
		} finally {
			in.close();
		}
		return result.toString();
	}
	
	/**
	 * コンストラクタ
	 * @param dispatcher 
	 * @param contents 
	 * @throws RemoteException 
	 * @throws CantSubscribeException 
	 */
	public Configurator(RemoteEventDispatcher dispatcher, String contents) throws CantSubscribeException, RemoteException {
		log_.debug("Configurator construction");

		consoleDialogService_ = new ConsoleDialogService();
		dispatcher_ = dispatcher;
		taskScheduler_ = new TaskSchedulerSubscriber();
		// The scheduler is subscribed first so its session is the one used for logging; outLog
		// writes nothing until initialize has stored the model.
		dispatcher.subscribe(TaskSchedulerModel.class, taskScheduler_);
		dispatcher.subscribe(TaskListModel.class, new TaskListSubscriber(contents));
		
		outStartLog();
	}

	public void outEndLog() {
		taskScheduler_.outLog("end consoleclient", true, "");
	}

	public void outStartLog() {
		taskScheduler_.outLog("start consoleclient", true, "");
	}
	public void outStartFailLog(String msg) {
		taskScheduler_.outLog("start consoleclient", false, msg);
	}

	/**
	 * initialize holds the whole run: load the script, check it, execute it as a task, wire
	 * console output and start stepping, then unload the loaded document.
	 */
	private class TaskListSubscriber implements Subscriber {

		private TaskListModel model_;

		private final String contents_;
		
		public TaskListSubscriber(String contents) {
			contents_ = contents;
		}
		
		@Override
		public void notifyEvent(Event event) { }

		@Override
		public void initialize(Object publisher) {
			model_ = (TaskListModel)publisher;
			try {
				// A RemoteException from this diagnostic query is only printed, and loading still
				// continues.
				log_.debug("node size: " + model_.getIpinfraDataStore().getRemoteTable(Node.class).selectFromRemote(new SampleFilter()));
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			TaskAgentModel taskAgentModel = null;
			try {
				dispatcher_.unsubscribe(TaskListModel.class);

				// load
				LoadResult loadResult = model_.load(contents_, null);
				// A failed check exits with the status the check result itself reports, not a
				// fixed code.
				if (!loadResult.getCheckResult().isSuccess()) {
					outStartFailLog(loadResult.getCheckResult().getIndentedMessage());						
					outEndLog();
					reportCriticalError(loadResult.getCheckResult().getIndentedMessage(), loadResult.getCheckResult().getResultType());
					return;
				}
				// Only documents of type "script" may run; other loaded documents are rejected
				// with the check result's status.
				if (!loadResult.getDocumentType().equals("script")) {
					outStartFailLog("Expect script but " + loadResult.getDocumentType());
					outEndLog();
					reportCriticalError("Expect script but " + loadResult.getDocumentType(), loadResult.getCheckResult().getResultType());
					return;
				}
				final String taskId =
					((StringIdentifier)loadResult.getDocumentIdentifier()).getId();
				log_.debug("Task id: " + taskId);
				try {
					// Scripts with popup comments are refused, since the console answers dialogs
					// without a person to read them.
					if (model_.isContainPopupComment(taskId)) {
						outStartFailLog("Contain popup comment");						
						outEndLog();
						reportCriticalError("Contain popup comment");
					} else {
						// execute
						taskAgentModel = model_.executeTask(taskId, consoleDialogService_);
						if (taskAgentModel == null) {
							outStartFailLog("executeTask failed");								
							log_.info("executeTask failed");
							outEndLog();
							reportCriticalError("executeTask failed");
						}

						// The logger is created and handed to the dialog service before the
						// subscribers are registered, so any echoed telnet text and the dialog
						// exit path can use it.
						clientTaskLogger = new ClientTaskLogger(taskAgentModel.getTaskID(), taskAgentModel.getTaskTitle());
						((ConsoleDialogService)consoleDialogService_).setClientTaskLogger(clientTaskLogger);
						
						// set dialog service
						taskAgentModel.setDialogService(consoleDialogService_);

						// subscribe
						taskAgentModel.subscribe(new TaskAgentSubscriber());
						
						taskAgentModel.getTelnetResponseModel().subscribe(new TelnetResponseSubscriber());
						
						// start
						taskAgentModel.start();
						
						// The task is started first, and StepAgent then drives it one step at a
						// time on its own thread.
						new StepAgent(taskAgentModel).start();
					}
				} catch (NotFoundRecordException e) {
					outStartFailLog(e.toString());
					outEndLog();
					reportCriticalError(e);
				} finally {
					// Reached on the normal path after StepAgent has started; the error paths
					// above end the process before it runs.
					try {
						log_.debug("Unload task id: " + taskId);
						model_.unloadTask(taskId);
					} catch (NotFoundRecordException e) {
						outStartFailLog(e.toString());
						outEndLog();
						reportCriticalError(e);
					} catch (AuthorizationFailedException e) {
						outStartFailLog(e.toString());
						outEndLog();
						reportCriticalError(e);
					}
				}
			} catch (RemoteException e) {
				outStartFailLog(e.toString());
				outEndLog();
				reportCriticalError(e);
			} catch (MaxSessionException e) {
				outStartFailLog(e.toString());
				outEndLog();
				// A session limit maps to exit status 202.
				reportCriticalError(e, 202);
			} catch (IOException e) {
				outStartFailLog(e.toString());
				outEndLog();
				// For IO and runtime failures the agent is asked to exit first, but only if it was
				// already created.
				doExit(taskAgentModel);
				reportCriticalError(e);
			} catch (IntegratedAAAException e) {
				outStartFailLog(e.toString());
				outEndLog();
				reportCriticalError(e);
			} catch (DocumentException e) {
				outStartFailLog(e.toString());
				outEndLog();
				reportCriticalError(e);
			} catch (LockFailedException e) {
				outStartFailLog(e.toString());
				outEndLog();
				// A lock failure maps to exit status 201, the same code the error-dialog path
				// uses.
				reportCriticalError(e, 201);
			} catch (AuthorizationFailedException e) {
				outStartFailLog(e.getMessage());
				outEndLog();
				reportCriticalError(e.getMessage());
			} catch (RuntimeException e) {
				outStartFailLog(e.toString());
				outEndLog();
				doExit(taskAgentModel);
				reportCriticalError(e);
			}
		}

		/**
		 * A RemoteException while exiting the agent ends the process at once with status 500.
		 */
		private void doExit(TaskAgentModel taskAgentModel) {
			if (taskAgentModel != null) {
				try {
					taskAgentModel.doExit();
				} catch (RemoteException e) {
					reportCriticalError(e);
				}
			}
		}
	}
	
	private class TaskSchedulerSubscriber implements Subscriber {
		private TaskSchedulerModel model_;

		@Override
		public void notifyEvent(Event event) { }

		@Override
		public void initialize(Object publisher) {
			model_ = (TaskSchedulerModel)publisher;
			// アクティベート
			try {
				// activate is called with an empty string; a false result is treated as failed
				// authentication and ends the process.
				if (!model_.activate("")) {
					String msg = "Authentication failed.";
		        	outStartFailLog(msg);
					outEndLog();
					reportCriticalError(msg);
				}
			} catch (RemoteException e) {
				outStartFailLog(e.toString());
				outEndLog();
				reportCriticalError(e);
			}
		}
		/**
		 * Errors while writing the server log are only logged locally, so logging can never end
		 * the run.
		 */
		public void outLog(String operation, boolean isSuccess, String msg) {
			try {
				if (null != model_) {
					this.model_.writeServerOperationLog(operation, isSuccess, msg);
				}
			} catch (RemoteException e) {
				log_.error("error at TaskSchedulerSubscriber.outEndLog", e);
			}
		}
	}

	/**
	 * Prints server messages, and turns an error dialog from the task into a process exit.
	 */
	private class TaskAgentSubscriber extends UISubscriber {

		public TaskAgentSubscriber() throws RemoteException {
			super();
		}

		private static final long serialVersionUID = 1L;

		@Override
		public void notifyEvent(Event event) {
			if (event instanceof MessageEvent) {
				System.out.println(((MessageEvent) event).getMessage());
			}
			
			if (event instanceof ErrorDialog) {
				outEndLog();
				if (((ErrorDialog)event).getMessage().contains("ロックに失敗しました。")) {
					reportCriticalError(((ErrorDialog)event).getMessage(), 201);
				}
				
				reportCriticalError(((ErrorDialog)event).getMessage());
			}
		}
	}

	/**
	 * Echoes each chunk of telnet output to stdout without adding a newline, and copies it into
	 * the task logger once that exists.
	 */
	private class TelnetResponseSubscriber extends UISubscriber {

		public TelnetResponseSubscriber() throws RemoteException {
			super();
		}

		private static final long serialVersionUID = 1L;

		@Override
		public void notifyEvent(Event event) {
			if (event instanceof TextAppendEvent) {
				String text = ((TextAppendEvent)event).getAppendText();
				System.out.print(text);
				if (null != clientTaskLogger) {
					clientTaskLogger.add(text);
				}
			}
		}
	}

	/**
	 * Calls doStep every 300 ms until it returns false, then logs the end, closes the task logger
	 * and exits with status 0.
	 */
	private class StepAgent extends Thread {

		private final TaskAgentModel taskAgentModel_;

		public StepAgent(TaskAgentModel model) {
			taskAgentModel_ = model;
		}

		public void run() {
			setName("StepAgent");
			log_.debug("start StepAgent");
			
			try {
				while (taskAgentModel_.doStep()) {
					Thread.sleep(300);
				}
			} catch (RemoteException e) {
				outEndLog();
				reportCriticalError(e);
			} catch (InterruptedException e) {
				outEndLog();
				reportCriticalError(e);
			} finally {
				log_.debug("StepAgent end");
				outEndLog();
				closeLogger();
				// The catch paths have already exited with 500 through reportCriticalError, so
				// this exit with 0 only follows a normal loop end.
				System.exit(0);
			}
		}
	}


	
	/**
	 * エラーレポートおよびシステム終了。
	 * @param message
	 */
	private static void reportCriticalError(String message) {
		reportCriticalError(message, 500);
	}
	
	/**
	 * エラーレポートおよびシステム終了。
	 * @param message
	 * @param statusCode
	 */
	private static void reportCriticalError(String message, int statusCode) {
		// Prints the message to stderr and logs it with the status, closes the task logger, then
		// makes the status the process exit code.
		System.err.println(message);
		log_.error(message + " with statusCode[" + statusCode + "]");
		closeLogger();
		System.exit(statusCode);
	}
	
	/**
	 * エラーレポートおよびシステム終了。
	 * @param e
	 */
	private static void reportCriticalError(Exception e) {
		reportCriticalError(e, 500);
	}
	
	/**
	 * エラーレポートおよびシステム終了。
	 * @param e
	 * @param statusCode
	 */
	private static void reportCriticalError(Exception e, int statusCode) {
		// Unlike the message form, this also passes the exception to the logger so its stack trace
		// is kept.
		System.err.println(e.toString());
		log_.error("statusCode[" + statusCode + "]", e);	
		closeLogger();
		System.exit(statusCode);
	}

	private static void closeLogger() {
		if (null != clientTaskLogger) {
			clientTaskLogger.close();
		}
	}
	
}
