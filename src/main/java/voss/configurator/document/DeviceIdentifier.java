/*
 * Holds a device's vendor name, device name, OS name and OS version as strings that are never
 * null. They come either from arguments or from the vender_name, device_name, os_name and
 * os_version attributes. The four values are registered with TreeIdentifier through add in that
 * fixed order.
 */
package voss.configurator.document;

import java.io.Serializable;

import org.w3c.dom.Element;

import voss.configurator.document.table.Identifier;

public class DeviceIdentifier extends TreeIdentifier implements Identifier, Serializable
{
	private static final long serialVersionUID = 1L;
	private final String venderName_;
	private final String deviceName_;
	private final String osName_;
	private final String osVersion_;
	
	public DeviceIdentifier(String venderName, String deviceName, String osName, String osVersion)
	{
		venderName_ = toNotNull(venderName);
		deviceName_ = toNotNull(deviceName);
		osName_ = toNotNull(osName);
		osVersion_ = toNotNull(osVersion);
		// Both constructors add the values in the same vendor-to-OS-version order, so identifiers
		// from either source are built alike.
		add(venderName_);
		add(deviceName_);
		add(osName_);
		add(osVersion_);
	}
	
	public DeviceIdentifier(Element element)
	{
		venderName_ = toNotNull(element.getAttribute("vender_name"));
		deviceName_ = toNotNull(element.getAttribute("device_name"));
		osName_ = toNotNull(element.getAttribute("os_name"));
		osVersion_ = toNotNull(element.getAttribute("os_version"));
		add(venderName_);
		add(deviceName_);
		add(osName_);
		add(osVersion_);
	}

	private static String toNotNull(String string)
	{
		// Null becomes an empty string, so getters and string comparisons on these fields never
		// meet null.
		if (string == null) return "";
		return string;
	}
	
	public String getDeviceName()
	{
		return deviceName_;
	}
	
	public String getOsName()
	{
		return osName_;
	}

	public String getOsVersion()
	{
		return osVersion_;
	}

	public String getVenderName()
	{
		return venderName_;
	}
}
