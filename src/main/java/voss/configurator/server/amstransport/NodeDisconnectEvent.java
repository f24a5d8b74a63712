/*
 * Carries the node name and optional task ID of a node disconnection; the one-argument constructor
 * leaves the task ID null, and AccessManagementPrompt's listener ignores such events.
 */
package voss.configurator.server.amstransport;

/**
 * Nodeから切断された時発行される
 *  
 */
public class NodeDisconnectEvent implements AMSEvent {
    private final String nodeName_;
    private final String taskID_;

    public NodeDisconnectEvent(String nodeName) {
        nodeName_ = nodeName;
        taskID_ = null;
    }

    public NodeDisconnectEvent(String nodeName, String taskID) {
        nodeName_ = nodeName;
        taskID_ = taskID;
    }

    /**
     * ノード名を返す
     *
     * @return nodeName ノード名
     */
    String getNodeName() {
        return nodeName_;
    }

    /**
     * タスクIDを返す
     *
     * @return taskID タスクID
     */
    String getTaskID() {
        return taskID_;
    }
}
