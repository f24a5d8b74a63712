package voss.configurator.configversioning;

import org.apache.axis.AxisFault;

/**
 * SOAP fault: no configuration of the device at the date asked for.
 */
public class NotFoundConfigException extends AxisFault {
	private static final long serialVersionUID = 1L;

	public NotFoundConfigException() {
	}
}
