package voss.discovery.util;

import java.io.IOException;

import voss.discovery.agent.common.DiscoveryFactory;
import voss.discovery.iolib.DeviceAccess;
import voss.discovery.iolib.RealDeviceAccessFactory;
import voss.discovery.worker.AgentWorkerType;
import voss.model.NodeInfoRef;

/**
 * Stand-in for the discovery library's OneshotTaskProcessor (voss.discovery, not served). The
 * library hands the task to a discovery scheduler; no such scheduler exists here, so the task
 * runs in this process, reaching the node as RealDeviceAccessFactory does.
 */
public class OneshotTaskProcessor {
	private final NodeInfoRef ref;
	private final AgentWorkerType type;
	private String result;

	public OneshotTaskProcessor(NodeInfoRef ref, AgentWorkerType type) {
		this.ref = ref;
		this.type = type;
	}

	public void executeTaskUnit() throws IOException {
		DeviceAccess access = new RealDeviceAccessFactory().getDeviceAccess(ref.getNodeInfo());
		if (access == null) {
			throw new IOException("node not reachable by telnet: " + ref.getNodeInfo());
		}
		switch (type) {
		case GET_TEXT_CONFIGURATION:
			result = DiscoveryFactory.getInstance().getDiscovery(access).getTextConfiguration();
			break;
		}
	}

	/** Null until executeTaskUnit has run. */
	public String getResultAsString() {
		return result;
	}
}
