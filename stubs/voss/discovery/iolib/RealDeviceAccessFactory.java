package voss.discovery.iolib;

import java.net.InetAddress;

import voss.model.NodeInfo;
import voss.model.Protocol;
import voss.model.ProtocolPort;

/**
 * Stand-in for the discovery library's RealDeviceAccessFactory (voss.discovery, not served):
 * reaches the node over telnet at its first address and its TELNET port.
 */
public class RealDeviceAccessFactory implements DeviceAccessFactory {

	public RealDeviceAccessFactory() {
	}

	/** Null when the node has no address or no TELNET protocol. */
	public DeviceAccess getDeviceAccess(NodeInfo nodeInfo) {
		InetAddress address = nodeInfo.getFirstIpAddress();
		ProtocolPort telnet = nodeInfo.getProtocolPort(Protocol.TELNET);
		if (address == null || telnet == null) {
			return null;
		}
		return new TelnetDeviceAccess(address, telnet.getPort(), nodeInfo);
	}
}
