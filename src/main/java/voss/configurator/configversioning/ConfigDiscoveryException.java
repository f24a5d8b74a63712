package voss.configurator.configversioning;

import org.apache.axis.AxisFault;

/**
 * SOAP fault of the config repository; AxisFault's faultReason carries the reason to the client.
 */
public class ConfigDiscoveryException extends AxisFault {
	private static final long serialVersionUID = 1L;

	public ConfigDiscoveryException() {
	}

	/**
	 * Writes this fault into the SOAP fault detail, so that the client stub can throw it as a
	 * {@link ConfigDiscoveryException} again.
	 */
	public void writeDetails(javax.xml.namespace.QName qname, org.apache.axis.encoding.SerializationContext context) throws java.io.IOException {
		context.serialize(qname, null, this);
	}
}
