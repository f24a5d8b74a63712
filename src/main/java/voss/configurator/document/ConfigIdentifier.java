/*
 * Identifies a configuration entry by a device identifier plus four strings: layer block,
 * operation type, config order and port type. When built from an element, these are read from the
 * matching XML attributes. getMatchLevel scores how close another identifier is, equals requires a
 * full score of 7, and equalsWildCard lets an empty field on either side match anything. Config
 * order is compared only by equalsWildCard; the match level, hash and text form leave it out.
 */
package voss.configurator.document;

import org.w3c.dom.Element;

import voss.configurator.document.table.Identifier;

public class ConfigIdentifier implements Identifier
{
	private static final long serialVersionUID = 1L;
	private final DeviceIdentifier deviceId_;
	private final String layerBlock_;
	private final String operationType_;
	private final String configOrder_;
	private final String portType_;
	
	public ConfigIdentifier(DeviceIdentifier deviceId, String layerBlock, String operationType, String configOrder, String portType)
	{
		deviceId_ = deviceId;
		layerBlock_ = layerBlock;
		operationType_ = operationType;
		configOrder_ = configOrder;
		portType_ = portType;
	}
	
	public ConfigIdentifier(DeviceIdentifier deviceId, Element element)
	{
		// A missing attribute comes back from getAttribute as an empty string, which
		// equalsWildCard then treats as a wildcard.
		this(deviceId, element.getAttribute("layer_block"), element.getAttribute("operation_type"), element.getAttribute("config_order"), element.getAttribute("port_type"));
	}
	
	public ConfigIdentifier(Element element)
	{
		this(new DeviceIdentifier(element), element);
	}
	
	public int getMatchLevel(Identifier targetId)
	{
		// Adds one to the device part's score for each equal layer block, operation type and port
		// type. The cast throws ClassCastException for any other Identifier type.
		ConfigIdentifier target = (ConfigIdentifier)targetId;
		
		int result = deviceId_.getMatchLevel(target.deviceId_);
		if (layerBlock_.equals(target.layerBlock_)) result++;
		if (operationType_.equals(target.operationType_)) result++;
		if (portType_.equals(target.portType_)) result++;
		
		return result;
	}
	
	public boolean equals(Object target)
	{
		if (!(target instanceof ConfigIdentifier)) return false;
		ConfigIdentifier configID = (ConfigIdentifier) target;
		// The three strings add at most 3, so reaching 7 also depends on the device score
		// supplying the rest.
		if (this.getMatchLevel(configID) == 7) return true;
		return false;
	}

	public boolean equalsWildCard(Object wildCardObject)
	{
		ConfigIdentifier target = (ConfigIdentifier) wildCardObject;
		if (deviceId_.equalsWildCard(target.deviceId_) == false) return false;
		if (equalsWildCard(layerBlock_, target.layerBlock_) == false) return false;
		if (equalsWildCard(operationType_, target.operationType_) == false) return false;
		if (equalsWildCard(configOrder_, target.configOrder_) == false) return false;
		if (equalsWildCard(portType_, target.portType_) == false) return false;
		return true;
	}
	
	public DeviceIdentifier getDeviceId()
	{
		return deviceId_;
	}
	
	private static boolean equalsWildCard(String wildCard, String value)
	{
		// Example: wildCard "" against "l2" matches, but "l2" against "l3" does not.
		if (wildCard.length() == 0 || value.length() == 0) return true;
		return wildCard.equals(value);
	}
	
	public int hashCode()
	{
		return deviceId_.hashCode() + layerBlock_.hashCode() + operationType_.hashCode() + portType_.hashCode();
	}
	public String toString()
	{
		return deviceId_.toString() + "/" + layerBlock_ + "/" + operationType_ + "/" + portType_; 
	}
	
	public String getOperationType()
	{
		return operationType_;
	}
	public String getConfigOrder()
	{
		return configOrder_;
	}
	public String getPortType()
	{
		return portType_;
	}

}
