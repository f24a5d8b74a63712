package voss.discovery.worker;

/**
 * Stand-in for the discovery library's AgentWorkerType (voss.discovery, not served): what a
 * discovery task fetches.
 */
public enum AgentWorkerType {
	GET_TEXT_CONFIGURATION
}
