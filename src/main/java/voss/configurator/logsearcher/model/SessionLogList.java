/*
 * Feeds a Swing table with session log rows. Each SessionLog in the held list is one row, and each
 * of the six column indices selects both the getter used in getValueAt and the header returned by
 * getColumnName. setSessionLogs swaps in a whole new list and fires a data-changed event, so a
 * table bound to this model reads the row count, headers and cells again. Header text comes from
 * LogSearcherMessages, under keys built from a shared prefix plus a field word. The update time is
 * given to the table as a formatted string, not as a date.
 */
package voss.configurator.logsearcher.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import voss.configurator.ui.logsearcher.view.LogSearcherMessages;

/**
 * SessionLogのリストを保持するModel.
 *
 */
public class SessionLogList extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * Key prefix for header texts; getColumnName appends a word to it, giving keys such as
     * SessionLogList.tableColumn.nodeName.
     */
    private static final String TABLE_COLUMN_MESSAGE = "SessionLogList.tableColumn.";

    /**
     * Must equal the number of COLUMN_ indices and of header entries: a larger value makes
     * getValueAt throw and makes getColumnName index past the end of its array.
     */
    private static final int COLUMNS_COUNT = 6;

    /**
     * Column indices. Their order must match both the switch in getValueAt and the order of the
     * columnNames array in getColumnName.
     */
    public static final int COLUMN_UPDATE_TIME = 0;

    public static final int COLUMN_USER_IP_ADDRESS = 1;

    public static final int COLUMN_USER_NAME = 2;

    public static final int COLUMN_NODE_NAME = 3;

    public static final int COLUMN_TASK_ID = 4;
    
    /**
     * This column shows getUserType(), and its header key ends in userType.
     */
    public static final int COLUMN_TELNET_USER = 5;

    /**
     * Starts as an empty list, so the table shows zero rows before any list is set.
     */
    private List<SessionLog> sessionLogs = new ArrayList<SessionLog>();

    public SessionLogList() {
    }

    /**
     * SessionLogのリストをセットします.
     * 
     * @param sessionLogs
     */
    public void setSessionLogs(List<SessionLog> sessionLogs) {
        // The list is kept by reference, so later changes made by the caller show up in cells
        // without any event being fired. A null list would make getRowCount throw.
        this.sessionLogs = sessionLogs;
        // Tells registered listeners that all rows may have changed, so the view reloads
        // everything.
        fireTableDataChanged();
    }

    public SessionLog getSessionLog(int index) {
        return sessionLogs.get(index);
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return COLUMNS_COUNT;
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return sessionLogs.size();
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex must be below getRowCount(); otherwise the list throws
        // IndexOutOfBoundsException.
        SessionLog sessionLog = sessionLogs.get(rowIndex);

        switch (columnIndex) {
        case COLUMN_UPDATE_TIME:
            // A new formatter is created on each call, so no formatter state is shared between
            // calls. The cell becomes text in year/month/day form with 24-hour time.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(sessionLog.getUpdateTime());
        case COLUMN_USER_IP_ADDRESS:
            return sessionLog.getUserIpAddress();
        case COLUMN_USER_NAME:
            return sessionLog.getUserName();
        case COLUMN_NODE_NAME:
            return sessionLog.getNodeName();
        case COLUMN_TASK_ID:
            return sessionLog.getTaskId();
        case COLUMN_TELNET_USER:
            return sessionLog.getUserType();            
        default:
            // Only the indices 0 to 5 are valid.
            throw new IllegalArgumentException();
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {

        // The array is rebuilt on every call, so each header request reads the message bundle
        // again.
        String[] columnNames = new String[] {
                LogSearcherMessages.getString(TABLE_COLUMN_MESSAGE + "updateTime"),
                LogSearcherMessages.getString(TABLE_COLUMN_MESSAGE + "userIpAddress"),
                LogSearcherMessages.getString(TABLE_COLUMN_MESSAGE + "userName"),
                LogSearcherMessages.getString(TABLE_COLUMN_MESSAGE + "nodeName"),
                LogSearcherMessages.getString(TABLE_COLUMN_MESSAGE + "taskId"),
                LogSearcherMessages.getString(TABLE_COLUMN_MESSAGE + "userType") 
        };

        return columnNames[column];
    }

    /**
     * セッションログのリストを返します.
     * 
     * @return
     */
    public List<SessionLog> getSessonLogs() {
        // Returns the held list itself, the same reference last given to setSessionLogs, not a
        // copy.
        return this.sessionLogs;
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The class comes from row 0 when it exists and holds a value. The time column therefore
        // reports String, since it is formatted above.
        if (sessionLogs.isEmpty()) {
            // With no rows there is no sample value to look at, so the AbstractTableModel default,
            // Object, is used.
            return super.getColumnClass(columnIndex);
        }
        Object value = this.getValueAt(0, columnIndex);
        return value == null ? super.getColumnClass(columnIndex) : value.getClass();
    }
}
