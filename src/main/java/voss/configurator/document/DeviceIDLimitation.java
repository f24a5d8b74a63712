/*
 * Holds, per vendor, a tree of allowed device values read from XML, and checks device identifiers
 * against it. The root element's allow_value becomes the document's lookup key. Limitation nodes
 * nest vendor, device name, OS name and OS version levels, following the fixed chain of
 * LimitationType subclasses. The static isValid finds the single document for an identifier's
 * vendor in the data store and runs the tree check on it.
 */
package voss.configurator.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeviceIDLimitation extends IpinfraDocument implements DeviceKnowledge
{
	public static final String ROOT_TAG_NAME = "vender_name_limitation";
	private static final LimitationType limitationType_ = new VenderNameLimitationType();

	private final Limitation limitation_;
	
	public DeviceIDLimitation(Document document) throws DocumentException
	{
		// If allow_value is absent this key is empty, but the Limitation built next throws
		// DocumentException for it.
		super(document, new StringIdentifier(document.getDocumentElement().getAttribute("allow_value")));
		limitation_ = new Limitation(document.getDocumentElement(), limitationType_);
	}

	public CheckResult checkLoad(CheckContext context)
	{
		// Always reports a no-argument CheckResult, the same value the static isValid returns when
		// a check passes.
		return new CheckResult();
	}
	
	public boolean isValid(DeviceIdentifier id)
	{
		return limitation_.isValid(id);
	}
	
	public Limitation getLimitation()
	{
		return limitation_;
	}

	public static class Limitation implements Serializable
	{
		private final String allowValue_;
		private List<Limitation> children_ = new ArrayList<Limitation>();
		private final LimitationType type_; 
		
		public Limitation(Element element, LimitationType type) throws DocumentException
		{
			allowValue_ = DocumentUtil.getMustAttribute(element, "allow_value");
			type_ = type;
			// The OS version level has no child type, so its nodes end the recursion with no
			// children.
			if (type.getChild() == null) return;
			
			// getElementsByTagName searches all descendants, not only direct children, so every
			// matching element below this one becomes a child node.
			NodeList list = element.getElementsByTagName(type.getChild().getName());
			for (int i = 0; i < list.getLength(); i++)
			{
				Node node = list.item(i);
				if ((node instanceof Element) == false) continue;
				children_.add(new Limitation((Element)node, type.getChild()));
			}
		}
		
		public boolean isValid(DeviceIdentifier id)
		{
			String idValue = type_.getValue(id);
			// An empty value in the identifier accepts this level without checking the levels
			// below it.
			if (idValue.length() == 0) return true;
			if (idValue.equals(allowValue_) == false) return false;
			// Example: vendor X with device children A and B accepts (X, B, ...) through child B
			// and rejects (X, C, ...). It accepts (X, "", ...) because the device level is then
			// empty.
			if (children_.size() == 0) return true;
			Iterator<Limitation> i = children_.iterator();
			while (i.hasNext())
			{
				Limitation limit = i.next();
				if (limit.isValid(id)) return true;
			}
			return false;
		}
		
		public String getAllowValue()
		{
			return allowValue_;
		}
		
		public List<Limitation> getChildLimitations()
		{
			return Collections.unmodifiableList(children_);
		}
		
		public LimitationType getLimitationType()
		{
			return type_;
		}
	}
		
	public abstract static class LimitationType implements Serializable
	{
		private final String name_;
		
		private final LimitationType child_;
		public LimitationType(String name, LimitationType child)
		{
			name_ = name;
			child_ = child;
		}
		
		public String getName()
		{
			return name_;
		}
		
		public LimitationType getChild()
		{
			return child_;
		}
		abstract String getValue(DeviceIdentifier id);
	}
	
	private static class VenderNameLimitationType extends LimitationType
	{
		public VenderNameLimitationType()
		{
			super(ROOT_TAG_NAME, new DeviceNameLimitationType());
		}
		
		public String getValue(DeviceIdentifier id)
		{
			return id.getVenderName();
		}
	}
	
	private static class DeviceNameLimitationType extends LimitationType
	{
		public DeviceNameLimitationType()
		{
			super("device_name_limitation", new OSNameLimitationType());
		}
		
		public String getValue(DeviceIdentifier id)
		{
			return id.getDeviceName();
		}
	}
	
	private static class OSNameLimitationType extends LimitationType
	{
		public OSNameLimitationType()
		{
			super("os_name_limitation", new OSVersionLimitationType());
		}

		public String getValue(DeviceIdentifier id)
		{
			return id.getOsName();
		}
	}
	
	private static class OSVersionLimitationType extends LimitationType
	{
		public OSVersionLimitationType()
		{
			super("os_version_limitation", null);
		}

		public String getValue(DeviceIdentifier id)
		{
			return id.getOsVersion();
		}
	}
	


	public static CheckResult isValid(IpinfraDataStore dataStore, DeviceIdentifier identifier)
	{
		// An identifier with no vendor passes without any lookup.
		if (identifier.getVenderName().length() == 0) return new CheckResult();
		List list = dataStore.getTable(DeviceIDLimitation.class).getMatch(new StringIdentifier(identifier.getVenderName()));
		// Both an ambiguous definition and a missing one fail with code 500 before any tree check
		// runs.
		if (list.size() > 1) return new CheckResult("deviceID(" + identifier + ") : 項目制約違反(定義が曖昧です(result size:" + list.size() + "))", 500);
		if (list.size() == 0) return new CheckResult("deviceID(" + identifier + ") : 項目制約違反(定義が見つかりません)", 500);
		
		DeviceIDLimitation limitation = (DeviceIDLimitation) list.get(0);
		if (limitation.isValid(identifier)) return new CheckResult();
		return new CheckResult("deviceID(" + identifier + ") : 項目制約違反", 500);
	}
}
