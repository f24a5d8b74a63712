/*
 * Record keyed by a ConfigIdentifier. Its load check passes the context's data store and that
 * identifier to AttributeLimitation.isValid.
 */
package voss.configurator.document;

import voss.configurator.document.table.RecordImpl;

public class ConfigIDRecord extends RecordImpl implements LoadCheckable
{
	public ConfigIDRecord(ConfigIdentifier identifier)
	{
		super(identifier);
	}

	public DeviceIdentifier getDeviceIdentifier()
	{
		// The constructor accepts only a ConfigIdentifier, and the casts here and below rely on
		// that.
		ConfigIdentifier configId = (ConfigIdentifier) super.getIdentifier();
		return configId.getDeviceId();
	}
	
	public ConfigIdentifier getConfigIdentifier()
	{
		return (ConfigIdentifier) super.getIdentifier();
	}
	
	public CheckResult checkLoad(CheckContext context)
	{
		return AttributeLimitation.isValid(context.getDataStore(), getConfigIdentifier());
	}
}
