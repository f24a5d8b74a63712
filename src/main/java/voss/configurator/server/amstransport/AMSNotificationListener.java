/*
 * Callbacks that AMSSubscriber's reader thread makes for node disconnects and management-session
 * loss.
 */
package voss.configurator.server.amstransport;

public interface AMSNotificationListener {
	void nodeDisconnected(NodeDisconnectEvent e);
	void managementSessionDisconnected(ManagementSessionDisconnectedEvent e);
}
