// Stand-in for uk.co.westhawk.snmp.stack.AsnOctets (Westhawk SNMP stack, not served on Maven
// Central): an OCTET STRING value, only the constructor LayerBlockContext calls.
package uk.co.westhawk.snmp.stack;

public class AsnOctets {
	private final byte[] value_;

	public AsnOctets(byte[] value) {
		value_ = value.clone();
	}

	public byte[] getBytes() {
		return value_.clone();
	}
}
