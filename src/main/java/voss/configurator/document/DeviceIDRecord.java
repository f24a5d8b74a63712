/*
 * Record keyed by a DeviceIdentifier. Its load check passes the context's data store and that
 * identifier to DeviceIDLimitation.isValid, which looks up the vendor's limitation tree.
 */
package voss.configurator.document;

import voss.configurator.document.table.RecordImpl;

public class DeviceIDRecord extends RecordImpl implements LoadCheckable
{
	public DeviceIDRecord(DeviceIdentifier identifier)
	{
		super(identifier);
	}

	public DeviceIdentifier getDeviceIdentifier()
	{
		return (DeviceIdentifier) super.getIdentifier();
	}
	
	public CheckResult checkLoad(CheckContext context)
	{
		return DeviceIDLimitation.isValid(context.getDataStore(), getDeviceIdentifier());
	}

}
