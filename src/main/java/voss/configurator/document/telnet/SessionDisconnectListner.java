/*
 * Callback interface whose single method receives the connect method whose session was
 * disconnected.
 */
package voss.configurator.document.telnet;

public interface SessionDisconnectListner {
    public void noticeNodeDisconnectEvent(ConnectMethod disconnectedConnectMethod);
}
