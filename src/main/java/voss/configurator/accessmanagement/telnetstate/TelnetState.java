/*
 * Each session state runs through perform, which returns the next state or null.
 */
package voss.configurator.accessmanagement.telnetstate;

public interface TelnetState {
	TelnetState perform();
}
