/*
 * Wraps a TableModel and exposes its rows in sorted order through viewToModel_. That array is
 * built lazily by getViewToModel, using RowComparator over sortingColumns_ in priority order.
 * Header clicks run headerListener_, then nextStatus, then setSortingStatus, which drops the
 * mapping and fires a data change; events from the wrapped model drop it too. Cell calls map only
 * the row through modelIndex, while column indexes pass through unchanged.
 */
package voss.configurator.ui.lib;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * 別のテーブルモデルを包み、行を並べ替えて見せるテーブルモデル。
 * <p>
 * 列ごとのソート状態は 1:昇順、-1:降順、0:ソートなし。ヘッダをクリックすると
 * その列の状態が 0→1→-1→0 の順に変わる(無効にした状態は飛ばす)。
 * Ctrlキーを押しながらのクリックは他の列のソートを残して複数列ソートとし、
 * Shiftキーを押しながらのクリックは逆順に状態を変える。
 * 包んだモデルの行の変更はソートを保ったまま通知する。
 */
public class TableSorter extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	/**
	 * Click order of the states; enableStatus_ uses the same index positions.
	 */
	private static final int[] STATUS_CYCLE = { NOT_SORTED, ASCENDING, DESCENDING };

	private final TableModel tableModel_;

	private JTableHeader tableHeader_;

	/** ソート中の列(優先順)と状態 */
	private final List<int[]> sortingColumns_ = new ArrayList<int[]>();

	/**
	 * Keys are the exact class returned by the wrapped model's getColumnClass; a plain map lookup
	 * means a subclass finds no comparator.
	 */
	private final Map<Class, Comparator> columnComparators_ = new HashMap<Class, Comparator>();

	/**
	 * Indexed like STATUS_CYCLE: not sorted, ascending, descending.
	 */
	private final boolean[] enableStatus_ = { true, true, true };

	private boolean enableCtrlKey_ = true;

	private boolean enableShiftKey_ = true;

	/** 表示行→モデル行。nullならば未計算 */
	private int[] viewToModel_;

	private final MouseAdapter headerListener_ = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			JTableHeader header = (JTableHeader) e.getSource();
			TableColumnModel columnModel = header.getColumnModel();
			// -1 means the click was not over any column.
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			if (viewColumn == -1) {
				return;
			}
			// Sort state is kept per model column, so a column the user dragged elsewhere still
			// maps to the right data.
			int column = columnModel.getColumn(viewColumn).getModelIndex();
			int step = (enableShiftKey_ && e.isShiftDown()) ? -1 : 1;
			// The next status is read before the list may be cleared. Otherwise getSortingStatus
			// would return NOT_SORTED, and every plain click would restart the cycle.
			int status = nextStatus(getSortingStatus(column), step);
			// A plain click makes the clicked column the only key. With Ctrl, the other keys stay
			// and the clicked column moves to the lowest priority.
			if (!(enableCtrlKey_ && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0)) {
				sortingColumns_.clear();
			}
			setSortingStatus(column, status);
		}
	};

	public TableSorter(TableModel tableModel) {
		tableModel_ = tableModel;
		tableModel_.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// 列構成が変わった場合はソートを解除する
				if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
					sortingColumns_.clear();
					viewToModel_ = null;
					fireTableStructureChanged();
					return;
				}
				// Inserted, deleted or updated rows can move anywhere in sorted order, so the
				// whole mapping is rebuilt and a full data change is fired.
				viewToModel_ = null;
				fireTableDataChanged();
			}
		});
	}

	/**
	 * ヘッダのクリックでソートするようにする。
	 */
	public void setTableHeader(JTableHeader tableHeader) {
		// The old header loses the listener and gets its original renderer back, so moving the
		// sorter between headers doesn't stack wrappers.
		if (tableHeader_ != null) {
			tableHeader_.removeMouseListener(headerListener_);
			if (tableHeader_.getDefaultRenderer() instanceof SortableHeaderRenderer) {
				tableHeader_.setDefaultRenderer(((SortableHeaderRenderer) tableHeader_.getDefaultRenderer()).renderer_);
			}
		}
		tableHeader_ = tableHeader;
		if (tableHeader_ != null) {
			tableHeader_.addMouseListener(headerListener_);
			// Wraps whatever renderer the header has now, so its look is kept and only the mark is
			// added.
			tableHeader_.setDefaultRenderer(new SortableHeaderRenderer(tableHeader_.getDefaultRenderer()));
		}
	}

	/**
	 * ソート状態(1:昇順、-1:降順、0:ソートなし)を設定する。
	 */
	public void setSortingStatus(int column, int status) {
		// Removing the old entry keeps each column at most once; setting it again moves it to the
		// end, the lowest priority.
		for (int i = 0; i < sortingColumns_.size(); i++) {
			if (sortingColumns_.get(i)[0] == column) {
				sortingColumns_.remove(i);
				break;
			}
		}
		if (status != NOT_SORTED) {
			sortingColumns_.add(new int[] { column, status });
		}
		// The mapping is rebuilt on the next cell access.
		viewToModel_ = null;
		fireTableDataChanged();
		if (tableHeader_ != null) {
			tableHeader_.repaint();
		}
	}

	public int getSortingStatus(int column) {
		for (int[] each : sortingColumns_) {
			if (each[0] == column) {
				return each[1];
			}
		}
		return NOT_SORTED;
	}

	/**
	 * ヘッダのクリックで遷移するソート状態の有効/無効を設定する。
	 */
	public void setEnableStatus(int status, boolean enable) {
		// cycleIndex throws IllegalArgumentException for a value other than -1, 0 or 1.
		enableStatus_[cycleIndex(status)] = enable;
	}

	/**
	 * Ctrlキーによる複数列ソートの有効/無効を設定する。
	 */
	public void setEnableCtrlKey(boolean enable) {
		enableCtrlKey_ = enable;
	}

	/**
	 * Shiftキーによる逆順の状態遷移の有効/無効を設定する。
	 */
	public void setEnableShiftKey(boolean enable) {
		enableShiftKey_ = enable;
	}

	/**
	 * 指定クラスの値を比較するコンパレータを設定する。
	 */
	public void setColumnComparator(Class type, Comparator comparator) {
		if (comparator == null) {
			columnComparators_.remove(type);
		} else {
			columnComparators_.put(type, comparator);
		}
		// No event is fired, so the new order only appears once the table next reads its cells.
		viewToModel_ = null;
	}

	/**
	 * 表示行に対応する包んだモデルの行を返す。
	 */
	public int modelIndex(int viewIndex) {
		return getViewToModel()[viewIndex];
	}

	/**
	 * Steps around the cycle, skipping disabled states. Adding the length before the modulo keeps
	 * the index non-negative when step is -1: from NOT_SORTED at index 0 it gives (0-1+3)%3 = 2,
	 * DESCENDING. From ASCENDING with DESCENDING disabled and step 1, it gives NOT_SORTED.
	 */
	private int nextStatus(int status, int step) {
		int index = cycleIndex(status);
		for (int i = 0; i < STATUS_CYCLE.length; i++) {
			index = (index + step + STATUS_CYCLE.length) % STATUS_CYCLE.length;
			if (enableStatus_[index]) {
				return STATUS_CYCLE[index];
			}
		}
		// Reached only when all three states are disabled; the status is then left unchanged.
		return status;
	}

	private static int cycleIndex(int status) {
		for (int i = 0; i < STATUS_CYCLE.length; i++) {
			if (STATUS_CYCLE[i] == status) {
				return i;
			}
		}
		throw new IllegalArgumentException("unknown sorting status: " + status);
	}

	private int[] getViewToModel() {
		// A cached array whose length no longer matches the row count is also rebuilt, so
		// modelIndex never indexes past the end.
		if (viewToModel_ == null || viewToModel_.length != tableModel_.getRowCount()) {
			int rowCount = tableModel_.getRowCount();
			// Rows are boxed because Arrays.sort takes a Comparator only for object arrays.
			Integer[] rows = new Integer[rowCount];
			for (int i = 0; i < rowCount; i++) {
				rows[i] = i;
			}
			if (!sortingColumns_.isEmpty()) {
				// With no sort keys the mapping stays the identity, which is the model's own
				// order.
				Arrays.sort(rows, new RowComparator());
			}
			int[] result = new int[rowCount];
			for (int i = 0; i < rowCount; i++) {
				result[i] = rows[i];
			}
			viewToModel_ = result;
		}
		return viewToModel_;
	}

	@SuppressWarnings("unchecked")
	private int compareValues(int column, Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			// Nulls come first: null against a value gives 0-1 = -1, and two nulls are equal. In a
			// descending column RowComparator flips this.
			return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		}
		// A comparator registered for the column's class takes precedence over the value's own
		// ordering.
		Comparator comparator = columnComparators_.get(tableModel_.getColumnClass(column));
		if (comparator != null) {
			return comparator.compare(o1, o2);
		}
		// compareTo is used only when o2 is of o1's class. Otherwise the texts are compared:
		// Integer 10 against "9" compares "10" with "9" and comes out negative.
		if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
			return ((Comparable) o1).compareTo(o2);
		}
		return o1.toString().compareTo(o2.toString());
	}

	private class RowComparator implements Comparator<Integer> {
		public int compare(Integer row1, Integer row2) {
			for (int[] each : sortingColumns_) {
				int column = each[0];
				int result = compareValues(column,
						tableModel_.getValueAt(row1, column), tableModel_.getValueAt(row2, column));
				if (result != 0) {
					// The first column whose values differ decides; descending negates that
					// result, and later columns only break ties.
					return each[1] == DESCENDING ? -result : result;
				}
			}
			// Full ties keep model order; row indexes are non-negative, so the subtraction cannot
			// overflow.
			return row1 - row2;
		}
	}

	/**
	 * ソート中の列名に向きを添えるヘッダレンダラ。
	 */
	private class SortableHeaderRenderer implements TableCellRenderer {
		private final TableCellRenderer renderer_;

		SortableHeaderRenderer(TableCellRenderer renderer) {
			renderer_ = renderer;
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = renderer_.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Only label-based renderers get the mark. The column is converted to its model index
			// because sort state is keyed that way.
			if (c instanceof JLabel && table != null) {
				int status = getSortingStatus(table.convertColumnIndexToModel(column));
				// An up triangle marks ascending and a down triangle marks descending.
				String mark = status == ASCENDING ? " \u25b2" : status == DESCENDING ? " \u25bc" : "";
				((JLabel) c).setText(String.valueOf(value) + mark);
			}
			return c;
		}
	}

	// ------------------------- TableModel -------------------------//

	public int getRowCount() {
		// Sorting only reorders, so the row count is the wrapped model's.
		return tableModel_.getRowCount();
	}

	public int getColumnCount() {
		return tableModel_.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return tableModel_.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return tableModel_.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// The row is mapped to the model, and the column is passed on as it is.
		return tableModel_.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel_.getValueAt(modelIndex(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		tableModel_.setValueAt(value, modelIndex(row), column);
	}
}
