/*
 * Event that carries new last-update text for the device knowledge label on the task list. The
 * string is passed on unchanged, in the format the sender chose.
 */
package voss.configurator.ui.model;

import voss.configurator.remote.Event;

/**
 * デバイスナレッジの更新日時を更新するイベントです。
 *
 */
public class TaskListDiviceKnowlegdeLastupdateUpdateEvent implements Event {
  private final String lastupdate;

  /**
   * コンストラクタです。
   * @param aLastupdate 更新内容を指定します。
   */
  public TaskListDiviceKnowlegdeLastupdateUpdateEvent(String aLastupdate) {
    lastupdate = aLastupdate;
  }
  
  /**
   * 更新内容を取得します。
   * @return 更新内容を返します。
   */
  public String getLastupdate() {
    return lastupdate;
  }

}
