/*
 * Wraps a DOM document as a device-identity document that holds a DeviceIDRecord made from the
 * same identifier. Both the load check and the identifier getter delegate to that record.
 */
package voss.configurator.document;

import java.io.Serializable;

import org.w3c.dom.Document;

public class DeviceIDDocument extends IpinfraDocument implements Serializable
{
	private static final long serialVersionUID = 1;
	private final DeviceIDRecord record;

	public DeviceIDDocument(Document document, DeviceIdentifier identifier)
	{
		super(document, identifier);
		this.record = new DeviceIDRecord(identifier);
	}
	
	public CheckResult checkLoad(CheckContext context)
	{
		return this.record.checkLoad(context);
	}
	public DeviceIdentifier getDeviceIdentifier()
	{
		return this.record.getDeviceIdentifier();
	}
}
