package voss.discovery.iolib;

import java.io.IOException;

import voss.model.NodeInfo;

/**
 * Stand-in for the discovery library's DeviceAccessFactory (voss.discovery, not served).
 */
public interface DeviceAccessFactory {

	/** Null when the node cannot be reached by this factory. */
	DeviceAccess getDeviceAccess(NodeInfo nodeInfo) throws IOException;
}
