package voss.discovery.agent.common;

import voss.discovery.iolib.DeviceAccess;

/**
 * Stand-in for the discovery library's DiscoveryFactory (voss.discovery, not served).
 */
public class DiscoveryFactory {
	private static final DiscoveryFactory instance = new DiscoveryFactory();

	private DiscoveryFactory() {
	}

	public static DiscoveryFactory getInstance() {
		return instance;
	}

	public DeviceDiscovery getDiscovery(DeviceAccess deviceAccess) {
		return new DeviceDiscovery(deviceAccess);
	}
}
