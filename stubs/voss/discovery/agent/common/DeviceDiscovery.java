package voss.discovery.agent.common;

import java.io.IOException;

import voss.discovery.iolib.DeviceAccess;

/**
 * Stand-in for the discovery library's device discovery (voss.discovery, not served): reads
 * what the node knows through its DeviceAccess.
 */
public class DeviceDiscovery {
	private final DeviceAccess deviceAccess;

	DeviceDiscovery(DeviceAccess deviceAccess) {
		this.deviceAccess = deviceAccess;
	}

	/** The node's running configuration ("show running-config"); the access is closed after. */
	public String getTextConfiguration() throws IOException {
		try {
			return deviceAccess.executeCommand("show running-config");
		} finally {
			deviceAccess.close();
		}
	}
}
