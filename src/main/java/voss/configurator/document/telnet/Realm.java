/*
 * Builds a node profile from an XML element. The mandatory name attribute gives the name, and each
 * child element becomes a property keyed by its tag name with its text content as the value.
 * Non-element children are skipped, and a repeated tag overwrites the earlier value.
 */
package voss.configurator.document.telnet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.document.DocumentException;
import voss.configurator.document.DocumentUtil;

public class Realm implements NodeProfile, Serializable {

	private static final long serialVersionUID = 1L;
	private final String name_;
    private final Map<String, String> constantMap = new HashMap<String, String>();
    
    public Realm(Element element) throws DocumentException {
        name_ = DocumentUtil.getMustAttribute(element, "name");
        
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element child = (Element)node;
                constantMap.put(
                        child.getTagName(), 
                        child.getTextContent());
            }
        }
    }

    public String getName() {
        return name_;
    }

    public String getProperty(String key) {
        return constantMap.get(key);
    }

	public Map<String, String> getAllProperties() {
    	// Returns the profile's own map, so changes made by the caller alter its properties.
    	return constantMap;
    }

}
