package voss.discovery.iolib.simulation;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import voss.discovery.iolib.DeviceAccess;
import voss.discovery.iolib.DeviceAccessFactory;
import voss.model.NodeInfo;

/**
 * Stand-in for the discovery library's SimulatedDeviceAccessFactory (voss.discovery, not
 * served): replays the nodes' answers recorded in a zip archive. The answer of node
 * &lt;address&gt; to a command is the entry "&lt;address&gt;/&lt;command&gt;.txt", e.g.
 * "127.0.0.1/show running-config.txt" (UTF-8).
 */
public class SimulatedDeviceAccessFactory implements DeviceAccessFactory {
	private final File archive;

	public SimulatedDeviceAccessFactory(File archive) {
		this.archive = archive;
	}

	/** Null when the node has no address. */
	public DeviceAccess getDeviceAccess(NodeInfo nodeInfo) {
		InetAddress address = nodeInfo.getFirstIpAddress();
		if (address == null) {
			return null;
		}
		final String prefix = address.getHostAddress() + "/";
		return new DeviceAccess() {
			public String executeCommand(String command) throws IOException {
				ZipFile zip = new ZipFile(archive);
				try {
					ZipEntry entry = zip.getEntry(prefix + command + ".txt");
					if (entry == null) {
						throw new IOException("no entry '" + prefix + command + ".txt' in " + archive);
					}
					return new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
				} finally {
					zip.close();
				}
			}

			public void close() {
			}
		};
	}
}
