/*
 * Builds a read-only Swing table of client log files found in the log directory. update picks
 * files by search range through FileFinder, clears all rows, then adds one row per file: a
 * ClientLogIdentifier, the last-modified time and the caption taken from the file name. setSorter
 * registers numeric ordering for the identifier column. getFile maps a row back to its file by
 * finding the identifier cell in it. Column types come from the ClientLogTableColumn array given
 * at construction.
 */
package voss.configurator.ui.model;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import javax.swing.table.DefaultTableModel;

import voss.configurator.ui.lib.FileFinder;
import voss.configurator.ui.lib.TableSorter;
import voss.configurator.ui.view.ClientLogTableColumn;

/**
 * クライアントログ表示画面でリストとしてログファイルを表示するためのリストモデルクラスです。
 *
 */
@SuppressWarnings("unchecked")
public class ClientLogTableModel 
  extends DefaultTableModel
{

  /**
   * 選択可能なログファイルの検索範囲を表す列挙型です。
   * <br>ALL:すべてを対象とします。
   * <br>TODAY:直近1日の更新日のファイルのみを対象とします。
   * <br>RECENT_WEEK:直近1週間の更新日のファイルのみを対象とします。
   */
  public enum SearchType {
    ALL,
    TODAY,
    RECENT_WEEK
  }

  private static final long serialVersionUID = 1L;

  /**
   * One formatter per model, used by makeRow to fill the date column.
   */
  private final SimpleDateFormat dateFormat_ = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  private static final String SEARCH_DIRECTORY = "log";
  /**
   * Matching names look like "42_weekly_configlog.txt"; the leading number, which may be negative,
   * is what ClientLogIdentifier parses as a Long.
   */
  private static final String SEARCH_PATTERN = "(-|)[0-9]+_.*_configlog.txt";

  private final ClientLogTableColumn[] initializer_;


  /**
   * コンストラクタです。
   * @param initializer テーブルのカラム設定を指定します。
   * @see ClientLogTableColumn
   */
  public ClientLogTableModel(ClientLogTableColumn[] initializer) {
    super.setColumnIdentifiers(initializer);
    initializer_ = initializer;
  }

  // セルの変更はしない
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  /**
   * Gives the type declared for that column; the index must lie within the array given to the
   * constructor.
   */
  public Class getColumnClass(int column) {
    return initializer_[column].type;
  }

  /**
   * ソータを設定します。
   * @param aTableSorter ソータを指定します。
   */
  public void setSorter(TableSorter aTableSorter) {
    // Without this comparator, cells of type ClientLogIdentifier would not sort by number; with
    // it, task 2 comes before task 10.
    aTableSorter.setColumnComparator(ClientLogIdentifier.class, new Comparator() {
      public int compare(Object o1, Object o2) {
        return ((ClientLogIdentifier)o1).compareTo((ClientLogIdentifier)o2);
      }
    });
  }

  /**
   * テーブルモデルを更新します。
   * <br>最新の状態にテーブルモデルの値を更新します。
   * <br>このテーブルモデルを生成するときや、手動で更新を行う場合に呼び出します。
   * @param aSearchType 検索範囲を列挙型で指定します。
   */
  public void update(SearchType aSearchType) {
    File[] pathname = null;
    FileFinder finder = new FileFinder(SEARCH_DIRECTORY, SEARCH_PATTERN);
    // TODAY and RECENT_WEEK ask FileFinder for files modified within the last 1 and 7 days.
    switch (aSearchType) {
    case ALL:
      pathname = finder.find();
      break;
    case TODAY:
      pathname = finder.findRecentDays(1);
      break;
    case RECENT_WEEK:
      pathname = finder.findRecentDays(7);
      break;
    default:
      throw new IllegalArgumentException("unsupported search type");
    }
    // Rows are cleared only after the search has returned, so an unsupported search type leaves
    // the old rows in place.
    super.setRowCount(0);
    for (File file : pathname) {
      super.addRow(makeRow(file));
    }
  }

  // ログファイルごとの情報を返す。
  private Object[] makeRow(File pathName) {
    String name = pathName.getName();
    ClientLogIdentifier identifier = new ClientLogIdentifier(pathName);
    // The caption is the text between the first and last underscore, so
    // "42_weekly_backup_configlog.txt" gives "weekly_backup".
    String caption = name.substring(name.indexOf('_') + 1, name.lastIndexOf('_'));
    String lastModifiedDate = dateFormat_.format(new Date(pathName.lastModified()));
    // Cells are in the order identifier, date text, caption; the column array given to the
    // constructor needs the same order so getColumnClass matches each cell.
    Object[] row = { identifier, lastModifiedDate, caption };
    return row;
  }

  /**
   * 指定した行のファイルオブジェクトを取得します。
   * @param rowIndex 行番号を指定します。
   * @return ファイルオブジェクトを返します。
   */
  public File getFile(int rowIndex) {
    // Scans every cell of the row instead of assuming a fixed column; a row with no identifier
    // throws IllegalStateException.
    for (int i = 0;i < getColumnCount();i++) {
      Object obj = getValueAt(rowIndex, i);
      if (obj instanceof ClientLogIdentifier) {
        return ((ClientLogIdentifier)obj).getFile();
      }
    }
    throw new IllegalStateException("identifier not found.");
  }

}
