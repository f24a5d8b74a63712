/*
 * Tells the TaskMonitorFrame to monitor the task whose ID is in the selected table row. The action
 * listens to the table's selection model, so it is enabled exactly when some row is selected. It
 * also subscribes for the TaskListModel, which initialize only stores. The task ID is found by the
 * column identifier "タスクID", as in the other task list actions.
 */
package voss.configurator.ui.control;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.view.TaskMonitorFrame;

public class TaskMonitorStartMonitorAction extends AbstractAction implements
		Subscriber, ListSelectionListener {
	private static final long serialVersionUID = 1L;

	public static final String NAME = "モニタ開始";

	private final TaskMonitorFrame frame;

	private JTable table;

	private TaskListModel model;

	public TaskMonitorStartMonitorAction(RemoteEventDispatcher dispatcher,
			TaskMonitorFrame aFrame, JTable aTable)
			throws CantSubscribeException {
		super(NAME);
		frame = aFrame;
		table = aTable;
		table.getSelectionModel().addListSelectionListener(this);
		dispatcher.subscribe(TaskListModel.class, this);
		// Sets the initial enabled state from the current selection, because no selection event
		// fires for a selection that existed before the listener was added.
		updateEnabled();
	}

	public void actionPerformed(ActionEvent e) {
		if (table.getSelectedRow() == -1) { // ここは起きない。
			return;
		}
		// With several rows selected, JTable.getSelectedRow returns the lowest selected index, so
		// that row's task is the one monitored.
		int row = table.getSelectedRow();
		int column = table.getColumnModel().getColumnIndex("タスクID");
		final String taskId = table.getValueAt(row, column).toString();
		frame.setMonitorTaskID(taskId);
	}

	public void initialize(Object publisher) {
		model = (TaskListModel) publisher;
	}

	public void notifyEvent(Event event) {
	}

	public void valueChanged(ListSelectionEvent e) {
		updateEnabled();
	}

	private void updateEnabled() {
		setEnabled(! table.getSelectionModel().isSelectionEmpty());
	}
}
