/*
 * Event used when a task starts. It carries the TaskAgentModel so the receiver can reach that
 * agent's status, step controls and monitors.
 */
package voss.configurator.ui.model;

import voss.configurator.remote.Event;

/**
 * タスクエージェントに関するイベントです。<br>
 * タスクを開始するときに利用されます。
 *
 */
public class TaskAgentStartEvent implements Event {

  private static final long serialVersionUID = 1L;

  private final TaskAgentModel taskAgent_;
  
  public TaskAgentStartEvent(TaskAgentModel taskAgent) {
    taskAgent_ = taskAgent;
  }

  public TaskAgentModel getTaskAgentModel() {
    return taskAgent_;
  }
}
