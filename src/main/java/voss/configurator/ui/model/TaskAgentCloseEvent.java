/*
 * Event with no data, used when a task is closed.
 */
package voss.configurator.ui.model;

import voss.configurator.remote.Event;

/**
 * タスクエージェントに関するイベントです。<br>
 * タスクを閉じるときに利用されます。
 *
 */
public class TaskAgentCloseEvent implements Event {

  private static final long serialVersionUID = 1L;

}
