// Stand-in for uk.co.westhawk.snmp.stack.SnmpContext (Westhawk SNMP stack, not served on Maven
// Central): only the members voss.configurator.server.LayerBlockContext calls. It keeps the
// manager address, port and community; OneTrapPduv1 sends through snmp4j.
package uk.co.westhawk.snmp.stack;

import java.io.IOException;
import java.net.InetAddress;

public class SnmpContext {
	private final InetAddress host_;
	private final int port_;
	private String community_ = "public";

	/**
	 * @param host manager host name or address
	 * @param port manager UDP port
	 * @param typeSocket socket kind ("Standard" = UDP, the only kind supported here)
	 * @throws IOException when the host can't be resolved
	 */
	public SnmpContext(String host, int port, String typeSocket) throws IOException {
		host_ = InetAddress.getByName(host);
		port_ = port;
	}

	public void setCommunity(String community) {
		community_ = community;
	}

	public String getCommunity() {
		return community_;
	}

	public InetAddress getHost() {
		return host_;
	}

	public int getPort() {
		return port_;
	}

	/**
	 * Nothing to release: this stand-in holds no socket, OneTrapPduv1.send() opens and closes its own.
	 */
	public void destroy() {
	}
}
