package voss.model;

import java.io.Serializable;

/**
 * Stand-in for the discovery library's ProtocolPort (voss.model, not served): a protocol and
 * the port it is reached on.
 */
public class ProtocolPort implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Protocol protocol;
	private final int port;

	public ProtocolPort(Protocol protocol) {
		this(protocol, protocol.getDefaultPort());
	}

	public ProtocolPort(Protocol protocol, int port) {
		this.protocol = protocol;
		this.port = port;
	}

	public Protocol getProtocol() {
		return protocol;
	}

	public int getPort() {
		return port;
	}

	public String toString() {
		return protocol + ":" + port;
	}
}
