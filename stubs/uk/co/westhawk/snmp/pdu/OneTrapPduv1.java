// Stand-in for uk.co.westhawk.snmp.pdu.OneTrapPduv1 (Westhawk SNMP stack, not served on Maven
// Central): only the members voss.configurator.server.LayerBlockContext calls. send() hands the
// SNMPv1 trap to snmp4j, which sends it over UDP to the context's manager address and port.
package uk.co.westhawk.snmp.pdu;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import uk.co.westhawk.snmp.stack.AsnOctets;
import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;

public class OneTrapPduv1 {
	private final SnmpContext context_;
	private byte[] ipAddress_;
	private String enterprise_;
	private int genericTrap_;
	private int specificTrap_;
	private long timeTicks_;
	private final List<VariableBinding> bindings_ = new ArrayList<VariableBinding>();

	public OneTrapPduv1(SnmpContext context) {
		context_ = context;
	}

	/** agent address (4 bytes) */
	public void setIpAddress(byte[] ipAddress) {
		ipAddress_ = ipAddress.clone();
	}

	public void setEnterprise(String oid) {
		enterprise_ = oid;
	}

	public void setGenericTrap(int genericTrap) {
		genericTrap_ = genericTrap;
	}

	public void setSpecificTrap(int specificTrap) {
		specificTrap_ = specificTrap;
	}

	public void setTimeTicks(long timeTicks) {
		timeTicks_ = timeTicks;
	}

	public void addOid(String oid, AsnOctets value) {
		bindings_.add(new VariableBinding(new OID(oid), new OctetString(value.getBytes())));
	}

	/**
	 * Sends the trap once; no answer is awaited.
	 */
	public void send() throws IOException, PduException {
		if (ipAddress_ == null || ipAddress_.length != 4 || enterprise_ == null) {
			throw new PduException("agent address and enterprise must be set");
		}
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(new OID(enterprise_));
		pdu.setAgentAddress(new IpAddress(InetAddress.getByAddress(ipAddress_)));
		pdu.setGenericTrap(genericTrap_);
		pdu.setSpecificTrap(specificTrap_);
		pdu.setTimestamp(timeTicks_);
		pdu.addAll(bindings_);
		CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(
				new UdpAddress(context_.getHost(), context_.getPort()),
				new OctetString(context_.getCommunity()));
		target.setVersion(SnmpConstants.version1);
		// Each send opens and closes its own snmp4j UDP transport, unlike Westhawk, whose
		// SnmpContext holds one socket from construction until destroy().
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		try {
			snmp.send(pdu, target);
		} finally {
			snmp.close();
		}
	}
}
