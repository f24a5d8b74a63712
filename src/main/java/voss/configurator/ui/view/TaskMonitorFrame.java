/*
 * Builds the task monitor window and opens a per-task monitor frame for a chosen task, either at
 * once or when that task's agent starts. Setup subscribes the frame to the scheduler model and a
 * private listener to the task list model; that listener stores the TaskListModel used later for
 * the permission check and agent lookups. setMonitorTaskID records the wanted task ID, which
 * notifyEvent compares with each TaskAgentStartEvent and the waiting dialog shows in its message.
 * Authorization failures and several remote failures end the process with status -1.
 */
package voss.configurator.ui.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.rmi.RemoteException;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.AuthorizationFailedException;
import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.ui.control.TaskMonitorStartMonitorAction;
import voss.configurator.ui.lib.FontUtil;
import voss.configurator.ui.lib.MessageDialog;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.TaskAgentStartEvent;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.model.TaskSchedulerModel;

public class TaskMonitorFrame extends PopupableFrame implements Subscriber {
	private static final long serialVersionUID = 1L;
	
	private final Log log_ = LogFactory.getLog(TaskMonitorFrame.class);

	private String monitorTaskID_;
	
	private TaskListModel taskListModel_;
	
	private MessageDialog  waitForTaskAgentDialog = null;
	
	/**
	 * Subscribe and remote errors are only shown, so the window is still displayed after them; an
	 * authorization error ends the process before startShow.
	 */
	public TaskMonitorFrame(final RemoteEventDispatcher dispatcher) {
		super("タスクモニタ");
		FontUtil.doPlain();
		setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource("monitor.png")));
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		try {
			setup(dispatcher);
		} catch (CantSubscribeException e) {
			showRemoteException(e);
		} catch (RemoteException e) {
			showRemoteException(e);
		} catch (AuthorizationFailedException e) {
			showNormalException("実行権限エラー", e);
			System.exit(-1);
		}
		startShow(null);
	}
	
	private void setup(RemoteEventDispatcher dispatcher) throws CantSubscribeException, RemoteException, AuthorizationFailedException {
		getContentPane().setLayout(new BorderLayout());
		
		// The table subscribes itself to the task list model in its own constructor; single
		// selection leaves one task at a time for the start-monitor action.
		final TaskListTable table = new TaskListTable(dispatcher, this);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getContentPane().add(new TaskListDiviceKnowlegdeLabel(dispatcher, this), BorderLayout.NORTH);
		final JScrollPane tableScroll = new JScrollPane(table);
		tableScroll.setPreferredSize(new Dimension(800, 400));
		getContentPane().add(tableScroll, BorderLayout.CENTER);
		getContentPane().add(new OperationButtonPanel(new Action[] {new TaskMonitorStartMonitorAction(dispatcher, this, table)}, new FlowLayout(FlowLayout.RIGHT)), BorderLayout.SOUTH);
		
		dispatcher.subscribe(TaskSchedulerModel.class, this);
		dispatcher.subscribe(TaskListModel.class, new TaskListListener());
		// This check needs taskListModel_ to have been set by TaskListListener.initialize before
		// this point.
		if (!taskListModel_.isAllowedForRemote(FeatureSubject.MONITOR)) {
			throw new AuthorizationFailedException("タスクモニタの使用権限がありません");
		}
	}

	/**
	 * Ignores every event and only keeps the publisher.
	 */
	private class TaskListListener implements Subscriber {
		@Override
		public void initialize(Object publisher) {
			taskListModel_ = (TaskListModel)publisher;
		}

		@Override
		public void notifyEvent(Event event) {
		}
	}
	
	@Override
	public void initialize(Object publisher) {
		try {
			boolean ret = ((TaskSchedulerModel)publisher).activate("");
			if (ret == false) {
				showNormalException("認証に失敗しました。", new Exception());
				System.exit(-1);
			}
		} catch (RemoteException e) {
			showRemoteException(e);
			System.exit(-1);
		}
	}
	
	@Override
	public void notifyEvent(Event event) {
		// A start event opens a monitor frame only when a task ID is being waited for and it
		// equals the started agent's ID; all other start events are only logged.
		if (event instanceof TaskAgentStartEvent) {
			TaskAgentStartEvent taskAgentStart = (TaskAgentStartEvent)event;
			try {
				log_.debug("start task" + taskAgentStart.getTaskAgentModel().getTaskID());
				if (monitorTaskID_ != null &&
					taskAgentStart.getTaskAgentModel().getTaskID().equals(monitorTaskID_))
				{
					log_.debug("monitor agent open : " + monitorTaskID_);

					closeWaitForTaskAgentDialog();

					try {
						// Clearing the ID first means a later start event for the same task no
						// longer matches, so only one frame is opened.
						monitorTaskID_ = null;
						new TaskAgentMonitorFrame(this, taskAgentStart.getTaskAgentModel());
					} catch (CantSubscribeException e) {
						showRemoteException(e);
					}
				}
			} catch (RemoteException e) {
				showRemoteException(e);
				System.exit(-1);
			}
		}
	}

	/**
	 * Does nothing when no dialog is recorded; the field is cleared after closing so a second call
	 * is also a no-op.
	 */
	private void closeWaitForTaskAgentDialog() {
		if (waitForTaskAgentDialog != null) {
			try {
				getDialogService().closeDialog(waitForTaskAgentDialog);
			} catch (RemoteException e) {
				showRemoteException(e);
				System.exit(-1);
			}
			waitForTaskAgentDialog = null;
		}
	}

	/**
	 * The message reads monitorTaskID_ each time getMessage is called, so it shows whatever ID is
	 * set at that moment.
	 */
	private class WaitForMonitorAgentDialog implements MessageDialog {
		private static final long serialVersionUID = 1L;

		@Override
		public int getMessageType() {
			return 1;
		}

		@Override
		public String getTitle() {
			return "タスクモニタ";
		}

		@Override
		public String getMessage() {
			return "タスク(ID:" + 
				monitorTaskID_ +
				")の開始待ちです。\nタスクが開始されるとモニタウィンドウが表示されます。";
		}

		@Override
		public boolean isScrollable() {
			return false;
		}

		@Override
		public String getConfirmbuttonTitle() {
			return "中止";
		}
	}
	
	public void setMonitorTaskID(final String taskID) {
		log_.debug("monitor start : " + taskID);
		// Set before the lookup so that the waiting dialog's message and notifyEvent can both read
		// it.
		monitorTaskID_ = taskID;
		try {
			final TaskAgentModel taskAgentModel = taskListModel_.getTaskAgentModel(taskID);
			// A non-null agent model means the task has already started, so its monitor frame
			// opens at once without waiting.
			if (taskAgentModel != null) {
				try {
					monitorTaskID_ = null;
					new TaskAgentMonitorFrame(this, taskAgentModel);
				} catch (CantSubscribeException e) {
					showRemoteException(e);
				}
			} else {
				// After showDialog returns, both the dialog reference and the wanted ID are
				// cleared.
				waitForTaskAgentDialog = new WaitForMonitorAgentDialog();
				getDialogService().showDialog(waitForTaskAgentDialog);
				waitForTaskAgentDialog = null;
				monitorTaskID_ = null;
			}
		} catch (RemoteException e1) {
			showRemoteException(e1);
			System.exit(-1);
		}
	}
}
