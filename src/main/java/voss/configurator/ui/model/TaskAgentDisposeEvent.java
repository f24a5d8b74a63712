/*
 * Event with no data, used when a task is disposed.
 */
package voss.configurator.ui.model;

import voss.configurator.remote.Event;

/**
 * タスクエージェントに関するイベントです。<br>
 * タスクを破棄するときに利用されます。
 *
 */
public class TaskAgentDisposeEvent implements Event {

  private static final long serialVersionUID = 1L;

}
