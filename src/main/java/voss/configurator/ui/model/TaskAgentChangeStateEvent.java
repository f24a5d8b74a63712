/*
 * Event with no data, sent when a task agent's state changes.
 */
package voss.configurator.ui.model;

import voss.configurator.remote.Event;

/**
 * タスクエージェントに関するイベントです。<br>
 * 状態が変化したときなどに利用されます。
 *
 */
public class TaskAgentChangeStateEvent implements Event {

  private static final long serialVersionUID = 1L;

}
