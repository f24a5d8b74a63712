/*
 * Marker type with no members; AMSSubscriber dispatches on its concrete subtype.
 */
package voss.configurator.server.amstransport;

public interface AMSEvent {
}
