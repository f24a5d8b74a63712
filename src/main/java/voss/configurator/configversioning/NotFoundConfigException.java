package voss.configurator.configversioning;

import org.apache.axis.AxisFault;

/**
 * SOAP fault: no configuration of the device at the date asked for.
 */
public class NotFoundConfigException extends AxisFault {
	private static final long serialVersionUID = 1L;

	public NotFoundConfigException() {
	}

	/**
	 * Writes this fault into the SOAP fault detail, so that the client stub can throw it as a
	 * {@link NotFoundConfigException} again.
	 */
	public void writeDetails(javax.xml.namespace.QName qname, org.apache.axis.encoding.SerializationContext context) throws java.io.IOException {
		context.serialize(qname, null, this);
	}
}
