/*
 * Wraps a log file and keys it by the number at the start of its name, so files sort by that
 * number rather than as text, while toString shows the ID as written.
 */
package voss.configurator.ui.model;

import java.io.File;

/** 
 * ログファイルを識別するためのクラスです。
 * <br>タスクIDを保持しています。
 * <br>タスクIDでソートします。
 * <br>文字列として表示する場合は、タスクIDのみを表示します。
 */
@SuppressWarnings("unchecked")
public class ClientLogIdentifier implements Comparable {

  private final String taskID_;
  private final Long longValue_;
  private File file_; 

  /**
   * コンストラクタです。
   * @param aFileObject ファイルオブジェクトを指定します。コンストラクタ内で、ファイル名の先頭から最初のアンダーバーまでの名前をタスクIDとして取得します。
   */
  public ClientLogIdentifier(File aFileObject) {
    String filename = aFileObject.getName();
    // For "12_weekly_configlog.txt" the ID is "12"; a name with no underscore makes indexOf return
    // -1 and substring throw, and a non-numeric prefix makes Long.valueOf throw
    // NumberFormatException.
    taskID_ = filename.substring(0, filename.indexOf('_'));
    longValue_ = Long.valueOf(taskID_);
    file_ = aFileObject;
  }

  public int compareTo(Object obj) {
    ClientLogIdentifier other = (ClientLogIdentifier)obj;
    // Numeric order puts "9" before "10"; an argument that is not a ClientLogIdentifier throws
    // ClassCastException.
    return longValue_.compareTo( other.toLong());
  }

  @Override
  public String toString() {
    return taskID_;
  }

  /**
   * このオブジェクトに対応するファイルオブジェクトを取得します。
   * @return ファイルオブジェクトです。
   */
  public File getFile() {
    return file_;
  }

  private Long toLong() {
    return longValue_;
  }

}
