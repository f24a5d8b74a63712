/*
 * Event telling its receiver to refresh the single table row for the task ID given at
 * construction, not the whole table.
 */
package voss.configurator.ui.model;

import voss.configurator.remote.Event;

/**
 * このイベントの受信者は、テーブルの指定タスクIDの1行の更新を行います。
 *
 */
public class TableRowUpdatedEvent implements Event {

  private static final long serialVersionUID = 1L;
  
  private final String taskId_;

  /**
   * コンストラクタです。
   * @param aTaskId 変化のあったタスクIDを指定します。
   */
  public TableRowUpdatedEvent(String aTaskId) {
    taskId_ = aTaskId;
  }
  
  /**
   * 変化のあったタスクIDを取得します。
   * @return タスクIDを返します。
   */
  public String getTaskId() {
    return taskId_;
  }

}
