/*
 * Deletes the tasks in every selected row by passing all of their IDs in one unloadTask call. When
 * more than one row is selected, an information dialog first states how many tasks will be
 * removed. It has only an OK button, so the deletion always proceeds. The action is enabled by the
 * SCRIPT_LOAD permission.
 */
package voss.configurator.ui.control;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import voss.configurator.aaa.AuthorizationFailedException;
import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.server.ErrorDialog;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.model.TaskListModel;

public class TaskListUnloadAction extends AbstractAction implements Subscriber {
	private static final long serialVersionUID = 1L;

	public static final String NAME = "削除";

	private final PopupableFrame frame;

	private JTable table;

	private TaskListModel model;

	public TaskListUnloadAction(RemoteEventDispatcher dispatcher,
			PopupableFrame aFrame, JTable aTable)
			throws CantSubscribeException {
		super(NAME);
		frame = aFrame;
		table = aTable;
		dispatcher.subscribe(TaskListModel.class, this);
	}

	public void actionPerformed(ActionEvent e) {
		int[] selectedRows = table.getSelectedRows();
		// An empty selection returns before the wait cursor is set, so no cursor reset is needed.
		if (selectedRows.length == 0) {
			return;
		}
		// IDs are read from the table before any dialog or remote call, so selection changes made
		// while the dialog is open do not alter what gets unloaded.
		final String[] taskId = new String[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++) {
			final int column = table.getColumnModel().getColumnIndex("タスクID");
			taskId[i] = table.getValueAt(selectedRows[i], column).toString();
		}
		try {
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The inner try handles only authorization failures as an error dialog.
			// RemoteException goes to the outer try, whose finally restores the cursor in every
			// case.
			try {
				if (table.getSelectedRows().length > 1) {
					String msg = table.getSelectedRows().length
							+ "個のタスクを削除します。";
					JOptionPane.showMessageDialog(this.frame.getFocusOwner(),
							msg, "タスクリスト", JOptionPane.INFORMATION_MESSAGE);
				}
				model.unloadTask(taskId, this.frame.getDialogService());
			} catch (AuthorizationFailedException e1) {
				frame.getDialogService().showDialog(
						new ErrorDialog("アンロード失敗(権限がありません)"));
			}
		} catch (RemoteException e1) {
			frame.showRemoteException(e1);
		} finally {
			frame.setCursor(Cursor
					.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void notifyEvent(Event event) {
	}

	public void initialize(Object publisher) {
		model = (TaskListModel) publisher;
		try {
			setEnabled(model.isAllowedForRemote(FeatureSubject.SCRIPT_LOAD));
		} catch (RemoteException e) {
			frame.showRemoteException(e);
		}
	}
}
