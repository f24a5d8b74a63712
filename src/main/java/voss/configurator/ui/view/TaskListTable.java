/*
 * Shows the remote task list in a Swing table that is filled only after the event dispatcher hands
 * over a TaskListModel. An inner listener turns remote events into a single-row update, a row
 * removal or a full reload, and passes dialog events to the owning frame. The table model keeps a
 * local snapshot of each task as a string array in TaskListConstants.COLUMN_ORDER order and keeps
 * only rows whose "タイトル" column matches the current search pattern. Remote errors are shown
 * through the frame rather than thrown to the caller.
 */
package voss.configurator.ui.view;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.model.DialogEvent;
import voss.configurator.ui.model.TableRowRemoveEvent;
import voss.configurator.ui.model.TableRowUpdatedEvent;
import voss.configurator.ui.model.TableUpdatedEvent;
import voss.configurator.ui.model.TaskListConstants;
import voss.configurator.ui.model.TaskListModel;

/**
 * Until RemoteTableListener.initialize runs, the table holds JTable's default model, so the casts
 * to MyModel in this class need that call to have happened first.
 */
public class TaskListTable extends JTable {
	private static final long serialVersionUID = 1L;
	private final Log log = LogFactory.getLog(TaskListTable.class);
	private final RemoteEventDispatcher dispatcher;
	private final PopupableFrame frame;

	public TaskListTable(RemoteEventDispatcher aDispatcher, PopupableFrame aFrame) throws CantSubscribeException {
		frame = aFrame;
		dispatcher = aDispatcher;
		log.debug("TaskListTable instantiate");
		// The listener gets the publisher through initialize, which builds the model, and later
		// changes through notifyEvent.
		dispatcher.subscribe(TaskListModel.class, new RemoteTableListener());
	}
	
	/**
	 * The type checks are separate ifs, not else-ifs, so an event that is an instance of several
	 * of these types runs each matching branch in turn.
	 */
	private class RemoteTableListener implements Subscriber {
		@Override
		public void notifyEvent(Event event) {
			log.debug("RemoteTableListener notifyEvent(" + event + ")");
			if (event instanceof TableRowUpdatedEvent) {
				try {
					((MyModel)getModel()).updateRow(((TableRowUpdatedEvent)event).getTaskId());
				} catch (RemoteException e) {
					frame.showRemoteException(e);
				}
			}
			if (event instanceof TableRowRemoveEvent) {
				((MyModel)getModel()).removeRow(((TableRowRemoveEvent)event).getTaskId());
			}
			if (event instanceof TableUpdatedEvent) {
				try {
					((MyModel)getModel()).updateAll();
				} catch (RemoteException e) {
					frame.showRemoteException(e);
				}
			}
			if (event instanceof DialogEvent) {
				frame.dispatchDialogEvent((DialogEvent)event);
			}
		}

		@Override
		public void initialize(Object publisher) {
			try {
				initializeModel((TaskListModel)publisher);
			} catch (RemoteException e) {
				frame.showRemoteException(e);
			}
		}
	}
	
	@Override
	public TableCellRenderer getCellRenderer(int row, int col) {
		// Picks a renderer by the model column name of the view column col. The task ID column is
		// right-aligned with a new renderer on each call.
		if (TaskListConstants.COLUMN_ORDER[convertColumnIndexToModel(col)].equals("タスクID")) {
			DefaultTableCellRenderer r = new DefaultTableCellRenderer();
			r.setHorizontalAlignment(SwingConstants.RIGHT);
			return r;
		}
		return super.getCellRenderer(row, col);
	}
	
	/**
	 * setModel rebuilds the table columns from the new model, so getColumn can find them by header
	 * name afterwards; a preferred width of 1 keeps these three columns narrow and leaves the
	 * spare width to the others.
	 */
	private void initializeModel(final TaskListModel model) throws RemoteException {
		setModel(new MyModel(model));
		getColumn("タスクID").setPreferredWidth(1);
		getColumn("ステータス").setPreferredWidth(1);
		getColumn("ユーザ").setPreferredWidth(1);
	}

	/**
	 * The row list is a filtered snapshot: it changes only through updateRow, removeRow, updateAll
	 * and search, and each change fires the matching table event so the view repaints.
	 */
	private class MyModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final Row columnName;
		private final List<Row> row;
		private final int columnCount;
		private final TaskListModel model;
		private final int taskIdColumn;
		private final int searchColumn;
		/**
		 * ".*" lets every title through, so all rows show until search sets another pattern.
		 */
		private Pattern searchPattern = Pattern.compile(".*");
		
		public MyModel(TaskListModel aModel) throws RemoteException {
			model = aModel;
			columnCount = TaskListConstants.COLUMN_ORDER.length;
			columnName = createColumnName();
			row = new ArrayList<Row>();
			taskIdColumn = getColumnIndex("タスクID");
			searchColumn = getColumnIndex("タイトル");
			// This must run last, because matches reads searchColumn and searchPattern.
			initializeRow();
		}
		
		/**
		 * Headers come from the same COLUMN_ORDER array as the values, so header i always names
		 * value i.
		 */
		private Row createColumnName() throws RemoteException {
			ArrayList<String> result = new ArrayList<String>();
			for (int i = 0; i < TaskListConstants.COLUMN_ORDER.length; i++) {
				result.add(TaskListConstants.COLUMN_ORDER[i]);
			}
			return new Row(result.toArray(new String[0]));
		}
		
		/**
		 * Rows follow the order of getTaskIdList; a task with no values is skipped, as is one
		 * whose title fails the pattern.
		 */
		private void initializeRow() throws RemoteException {
			row.clear();
			List<String> taskIdList = model.getTaskIdList();
			for (String taskId : taskIdList) {
				Row newRow = createRow(taskId);
				if (newRow != null) {
					if (matches(newRow)) row.add(newRow);
				}
			}
		}
		
		/**
		 * Values are requested in COLUMN_ORDER order so that column indices line up with the
		 * headers; a null reply means no row.
		 */
		private Row createRow(String taskId) throws RemoteException {
			String[] value = model.getTaskValue(TaskListConstants.COLUMN_ORDER, taskId);
			if (value != null) {
				return new Row(value);
			} else {
				return null;
			}
		}
		
		/**
		 * Only a task already shown is refreshed, and the new row is not rechecked against the
		 * pattern; if the remote side returns no values, the old row stays.
		 */
		public void updateRow(String taskId) throws RemoteException {
			int rowIndex = getRowIndex(taskId);
			if (rowIndex > -1) {
				Row newRow = createRow(taskId);
				if (newRow != null) {
					row.set(rowIndex, newRow);
					fireTableRowsUpdated(rowIndex, rowIndex);
				}
			}
		}
		
		/**
		 * fireTableDataChanged is needed because the whole list may differ in length and order
		 * after the rebuild.
		 */
		public void updateAll() throws RemoteException {
			log.debug("TaskListTable updateAll");
			initializeRow();
			fireTableDataChanged();
		}
		
		/**
		 * An ID that is not shown does nothing.
		 */
		public void removeRow(String taskId) {
			final int rowIndex = getRowIndex(taskId);
			if (rowIndex > -1) {
				row.remove(rowIndex);
				fireTableRowsDeleted(rowIndex, rowIndex);
			}
		}
		
		@Override
		public String getColumnName(int columnIndex) {
			return columnName.getColumn(columnIndex);
		}
		
		@Override
		public int getColumnCount() {
			return columnCount;
		}
		
		@Override
		public int getRowCount() {
			return row.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return row.get(rowIndex).getColumn(columnIndex);
		}
		
		/**
		 * Returns the first row whose task ID column equals taskId; with rows for IDs 5, 7 and 9,
		 * "7" gives 1 and "8" gives -1.
		 */
		private int getRowIndex(String taskId) {
			for (int i = 0; i < row.size(); i++) {
				if (row.get(i).getColumn(taskIdColumn).equals(taskId)) return i;
			}
			return -1;
		}
		
		// Falls back to the first column when the name is unknown.
		private int getColumnIndex(String aColumnName) {
			for (int i = 0; i < TaskListConstants.COLUMN_ORDER.length; i++) {
				if (TaskListConstants.COLUMN_ORDER[i].equals(aColumnName)) return i;
			}
			return 0;
		}
		
		/**
		 * An empty string and a pattern that fails to compile both fall back to matching
		 * everything; either way, the list is then rebuilt from the remote model.
		 */
		public void search(String pattern) {
			if (pattern.length() == 0) {
				searchPattern = Pattern.compile(".*");
			} else {
				try {
					searchPattern = Pattern.compile(pattern);
				} catch (PatternSyntaxException e) {
					frame.showNormalException("正規表現文法エラー", e);
					searchPattern = Pattern.compile(".*");
				}
			}
			try {
				updateAll();
			} catch (RemoteException e) {
				frame.showRemoteException(e);
			}
		}
		
		/**
		 * find, not matches, is used, so the pattern may hit any part of the title: "abc" keeps a
		 * row titled "xabcx".
		 */
		private boolean matches(final Row row) {
			Matcher matcher = searchPattern.matcher(row.getColumn(searchColumn));
			return matcher.find();
		}
	}
	
	/**
	 * Holds the given array as is; an index outside it throws ArrayIndexOutOfBoundsException.
	 */
	private static class Row {
		private final String[] column;
		
		public Row(String[] aColumn) {
			column = aColumn;
		}
		
		public String getColumn(int index) {
			return column[index];
		}
	}

	/**
	 * Works only once the remote model has been set, since it casts the current model to MyModel.
	 */
	public void search(final String searchString) {
		((MyModel)getModel()).search(searchString);
	}
}
