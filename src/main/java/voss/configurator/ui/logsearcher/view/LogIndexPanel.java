/*
 * Shows the session log list in a read-only table inside a titled, scrolling panel and sends
 * clicks on rows to LogIndexClicked. The SessionLogList itself is the table model, so the table
 * shows that shared list. createPanel must run before getLogIndexTable returns a table.
 */
package voss.configurator.ui.logsearcher.view;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import voss.configurator.logsearcher.model.SessionLogList;
import voss.configurator.ui.logsearcher.Event.LogIndexClicked;

/**
 * ログインデックスのパネル.
 * <p>
 */
public class LogIndexPanel extends JPanel {

    private static final long serialVersionUID = 1L;

	private static final String TITLE = LogSearcherMessages.getString("LogIndex.title");

	private static final int COLUMN_SIZE_UPDATE_TIME = 120;

	private static final int COLUMN_SIZE_TASK_ID = 50;

	/**
	 * ログのリスト.
	 * <p>
	 * 表示内容をリストで持っている。
	 */
	private SessionLogList sessionLogList;
	
	private LogSearcherPanels panels;

	/**
	 * ログインデックス一覧のテーブル
	 */
	private JTable logIndexTable;
	
	
	/**
	 * コンストラクタ.
	 */
	public LogIndexPanel(SessionLogList sessionLogList, LogSearcherPanels panels) {
		this.sessionLogList = sessionLogList;
		this.panels = panels;
	}

	
	/**
	 * パネルを作成する。
	 */
	public void createPanel()
	{
		logIndexTable = new JTable(sessionLogList);
		// With no default editor for Object, cells in columns that fall back to it cannot be
		// edited in place.
		logIndexTable.setDefaultEditor(Object.class, null);
		logIndexTable.addMouseListener(new LogIndexClicked(sessionLogList, panels));
		// Widths are set after the table exists, because the column model is built from the list
		// when the table is created.
		this.setLogIndexTableColumnSize();
		this.setBorder(new TitledBorder(TITLE));
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(logIndexTable), BorderLayout.CENTER);
	}

	
	/**
	 * logIndexTableのカラムのサイズを設定する。
	 */
	private void setLogIndexTableColumnSize()
	{
		DefaultTableColumnModel logIndexTableColumnModel
			= (DefaultTableColumnModel)logIndexTable.getColumnModel();
		TableColumn column;
		
		// 最終更新日時
		column = logIndexTableColumnModel.getColumn(0);
		column.setPreferredWidth(COLUMN_SIZE_UPDATE_TIME);
		
		// タスクID
		column = logIndexTableColumnModel.getColumn(4);
		column.setPreferredWidth(COLUMN_SIZE_TASK_ID);
	}

	
	/**
	 * 	ログインデックステーブルを取得する.
	 * 
	 * @return ログインデックステーブル
	 */
	public JTable getLogIndexTable()
	{
		return logIndexTable;
	}
		
}
