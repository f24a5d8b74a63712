/*
 * Runs the single task selected in the task list by handing its ID to the TaskListModel received
 * in initialize, and then opens a monitoring frame for the agent that comes back. The action is
 * enabled only when the model reports remote permission for TASK_EXEC. actionPerformed only checks
 * the selection on the caller's thread. Reading the row, the remote call and building the
 * TaskAgentFrame all happen in ExecutionTask on a new thread. Each failure type maps to its own
 * error dialog, and I/O or runtime failures also ask an already created agent to exit.
 */
package voss.configurator.ui.control;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.AuthorizationFailedException;
import voss.configurator.document.DocumentException;
import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.document.telnet.MaxSessionException;
import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.server.LockFailedException;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.view.ClientTaskLogger;
import voss.configurator.ui.view.TaskAgentFrame;
import voss.configurator.ui.view.TaskListFrame;

public class TaskListExecuteTaskAction extends AbstractAction implements
		Subscriber {
	private static final Log log = LogFactory.getLog(TaskListExecuteTaskAction.class);

	private static final long serialVersionUID = 1L;

	public static final String NAME = "タスク実行";

	private final TaskListFrame frame;

	private JTable table;

	/**
	 * Set only by initialize, so the worker thread cannot execute anything until the dispatcher
	 * has supplied the model.
	 */
	private TaskListModel model;

	public TaskListExecuteTaskAction(RemoteEventDispatcher dispatcher,
			TaskListFrame aFrame, JTable aTable) throws CantSubscribeException {
		super(NAME);
		frame = aFrame;
		table = aTable;
		dispatcher.subscribe(TaskListModel.class, this);
	}

	public void actionPerformed(ActionEvent e) {
		// getSelectedRow returns -1 when nothing is selected, and the click is then ignored
		// without a message.
		if (table.getSelectedRow() == -1) {
			return;
		}
		// A multiple selection is rejected with an error dialog rather than running just the first
		// selected task.
		if( table.getSelectedRows().length > 1 ) {
			String msg = "タスク実行は、タスクを一つだけ選択した状態で行って下さい。";
			JOptionPane.showMessageDialog(this.frame.getFocusOwner(), msg, "タスクリスト",
					JOptionPane.ERROR_MESSAGE);			
		} else {
			new Thread(new ExecutionTask()).start(); // ワーカスレッド内でコンフィグレータとの通信処理を行う。
		}
	}

	private class ExecutionTask implements Runnable {
		/**
		 * The wait cursor set here is reset in the finally block, which also runs after every
		 * catch branch's return.
		 */
		public void run() {
			TaskAgentModel taskAgentModel = null;
			try {
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				int row = table.getSelectedRow();
				// TableColumnModel.getColumnIndex throws IllegalArgumentException when no column
				// has this identifier, and that case lands in the RuntimeException branch below.
				int column = table.getColumnModel().getColumnIndex("タスクID");
				final String taskId = table.getValueAt(row, column)
						.toString();
				taskAgentModel = model.executeTask(taskId, frame
						.getDialogService(), true);
				log.debug("executeTask finished " + taskAgentModel );
				// A null result means no agent was created, so no frame is built and nothing more
				// is shown.
				if (taskAgentModel != null) {
					ClientTaskLogger clientLog = new ClientTaskLogger(
							taskAgentModel.getTaskID(), taskAgentModel
									.getTaskTitle());
					final TaskAgentFrame taskAgentFrame = new TaskAgentFrame(
							frame, taskAgentModel, clientLog);
					// The agent's dialogs go to its own TaskAgentFrame instead of the task list
					// frame, and this is wired before start so that early dialogs have somewhere
					// to appear.
					taskAgentModel.setDialogService(taskAgentFrame
							.getDialogService());

					taskAgentModel.start();
				}
			} catch (RemoteException e) {
				frame.showRemoteException(e);
				return;
			} catch (CantSubscribeException e) {
				frame.showRemoteException(e);
				return;
			} catch (MaxSessionException e) {
				frame.showNormalException("ノード最大アクセス数超過", e);
				return;
			} catch (IOException e) {
				// taskAgentModel is non-null only if the exception came after executeTask
				// returned, and doExit does nothing for null.
				doExit( taskAgentModel );
				frame.showNormalException("I/O エラー", e);
				return;
			} catch (DocumentException e) {
				frame.showNormalException("デバイスナレッジエラー", e);
				return;
			} catch (LockFailedException e) {
				frame.showNormalException("ノードロック失敗", e);
				return;
			} catch (AuthorizationFailedException e) {
				frame.showNormalException("タスク実行エラー", e);
				return;
			} catch (RuntimeException e) {
				LogFactory.getLog(TaskListExecuteTaskAction.class).fatal(
						"RuntimeException", e);
				doExit( taskAgentModel );
				frame.showNormalException("エラー", e);
				return;
			} finally {
				frame.setCursor(Cursor
						.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Asks a live agent to exit. A RemoteException from that call is reported in the task list
	 * frame and not rethrown, so the caller's own error dialog still follows.
	 */
	private void doExit(TaskAgentModel taskAgentModel) {
		if( taskAgentModel != null ) {
			try {
				taskAgentModel.doExit();
			} catch (RemoteException e) {
				frame.showRemoteException(e);
			}
		}
	}

	public void notifyEvent(Event event) {
	}

	public void initialize(Object publisher) {
		model = (TaskListModel) publisher;
		try {
			// If the permission query itself fails, the enabled state stays as it was and only the
			// remote error is shown.
			setEnabled(model.isAllowedForRemote(FeatureSubject.TASK_EXEC));
		} catch (RemoteException e) {
			frame.showRemoteException(e);
		}
	}
}
