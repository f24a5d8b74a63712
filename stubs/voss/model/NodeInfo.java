package voss.model;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the discovery library's NodeInfo (voss.model, not served): what is needed to
 * reach one node, its addresses, accounts and protocols.
 */
public class NodeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String nodeIdentifier;
	private final List<InetAddress> ipAddresses = new ArrayList<InetAddress>();
	private final List<ProtocolPort> supportedProtocols = new ArrayList<ProtocolPort>();
	private String communityStringRO;
	private String userAccount;
	private String userPassword;
	private String adminAccount;
	private String adminPassword;

	public NodeInfo(String nodeIdentifier) {
		this.nodeIdentifier = nodeIdentifier;
	}

	public void addIpAddress(InetAddress address) {
		ipAddresses.add(address);
	}

	/** The first address added, or null. */
	public InetAddress getFirstIpAddress() {
		return ipAddresses.isEmpty() ? null : ipAddresses.get(0);
	}

	public void addSupportedProtocol(ProtocolPort protocolPort) {
		supportedProtocols.add(protocolPort);
	}

	/** The first ProtocolPort of the protocol, or null when the node does not support it. */
	public ProtocolPort getProtocolPort(Protocol protocol) {
		for (ProtocolPort pp : supportedProtocols) {
			if (pp.getProtocol() == protocol) {
				return pp;
			}
		}
		return null;
	}

	public void setCommunityStringRO(String communityStringRO) {
		this.communityStringRO = communityStringRO;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setAdminAccount(String adminAccount) {
		this.adminAccount = adminAccount;
	}

	public String getAdminAccount() {
		return adminAccount;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	/** Passwords and the community are not shown. */
	public String toString() {
		return "NodeInfo[" + nodeIdentifier + " " + ipAddresses + " " + supportedProtocols
				+ " user=" + userAccount + " admin=" + adminAccount
				+ " community=" + (communityStringRO == null ? "unset" : "set") + "]";
	}
}
