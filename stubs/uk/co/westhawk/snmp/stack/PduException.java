// Stand-in for uk.co.westhawk.snmp.stack.PduException (Westhawk SNMP stack, not served on Maven
// Central): thrown when a PDU can't be built or sent.
package uk.co.westhawk.snmp.stack;

public class PduException extends Exception {
	private static final long serialVersionUID = 1L;

	public PduException(String message) {
		super(message);
	}
}
