/*
 * Marker event without data, sent only to check that subscribers still answer.
 */
package voss.configurator.remote;

public class PingEvent
    implements Event {
}
