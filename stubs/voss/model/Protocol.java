package voss.model;

/**
 * Stand-in for the discovery library's Protocol (voss.model, not served): the ways a node is
 * reached, with their standard ports.
 */
public enum Protocol {
	TELNET(23), SNMP_V2C_GETBULK(161);

	private final int defaultPort;

	private Protocol(int defaultPort) {
		this.defaultPort = defaultPort;
	}

	public int getDefaultPort() {
		return defaultPort;
	}
}
