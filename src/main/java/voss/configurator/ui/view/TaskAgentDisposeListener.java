/*
 * Closes a task agent frame and re-enables the task list frame when a TaskAgentDisposeEvent
 * arrives; all other events, and initialization, are ignored.
 */
package voss.configurator.ui.view;

import voss.configurator.remote.Event;
import voss.configurator.remote.Subscriber;
import voss.configurator.ui.model.TaskAgentDisposeEvent;

public class TaskAgentDisposeListener implements Subscriber {

    private final TaskListFrame taskList;
    private final TaskAgentFrame taskAgent;

    public TaskAgentDisposeListener(final TaskListFrame aTaskList, final TaskAgentFrame aTaskAgent) {
        this.taskList = aTaskList;
        this.taskAgent = aTaskAgent;
    }

    @Override
    public void notifyEvent(final Event event) {
        if (event instanceof TaskAgentDisposeEvent) {
            this.taskAgent.dispose();
            this.taskList.setEnabled(true);
        }
    }

    @Override
    public void initialize(Object publisher) {
        // do nothing
    }
}
