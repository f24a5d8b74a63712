/*
 * Filters the task table with the pattern typed in the search panel and keeps the panel's count
 * display current. A TableModelListener on the table's model calls updateCount on every change,
 * which pushes the model's total task count together with the table's current row count.
 * initialize stores the TaskListModel and refreshes the counts at once.
 */
package voss.configurator.ui.control;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.view.TaskListSearchPanel;
import voss.configurator.ui.view.TaskListTable;

public class TaskListSearchAction extends AbstractAction implements Subscriber {
	private static final long serialVersionUID = 1L;

	private final TaskListTable table_;

	private TaskListModel taskModel_;

	private final TaskListSearchPanel panel_;

	public TaskListSearchAction(String name, RemoteEventDispatcher dispatcher,
			TaskListSearchPanel panel, TaskListTable table)
			throws CantSubscribeException {
		super(name);
		this.table_ = table;
		this.panel_ = panel;
		// updateCount reads taskModel_, which is assigned only in initialize.
		table_.getModel().addTableModelListener(new TaskCounter());
		dispatcher.subscribe(TaskListModel.class, this);
	}

	public void actionPerformed(ActionEvent ev) {
		table_.search(panel_.getSearchPattern());
	}

	private class TaskCounter implements TableModelListener {
		public void tableChanged(TableModelEvent ev) {
			updateCount();
		}
	}

	private void updateCount() {
		try {
			// The first value comes from the remote model and the second from the local table, so
			// the two can differ when the table shows fewer rows than the model holds.
			panel_.updateCount(taskModel_.getTaskCount(), table_.getRowCount());
		} catch (RemoteException ex) {
			panel_.showRemoteException(ex);
		}
	}

	public void initialize(Object publisher) {
		taskModel_ = (TaskListModel) publisher;
		updateCount();
	}

	public void notifyEvent(Event event) {
	}
}
