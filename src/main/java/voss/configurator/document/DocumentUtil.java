/*
 * Static helpers for reading and writing DOM elements: text bodies, required and enable/disable
 * attributes, whitespace collapsing and single-element lookups. Malformed input is reported as
 * DocumentException.
 */
package voss.configurator.document;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DocumentUtil
{
	public static String getNormalizeBody(Element element)
	{
		StringBuffer buf = new StringBuffer();
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			// Comments and child elements are skipped; CDATA sections count, since CDATASection
			// extends Text. Example: "  a", <b/>, "b " gives "ab" after trimming.
			if ((node instanceof Text) == false) continue;
			buf.append(node.getNodeValue());
		}
		
		return normalizeBody(buf.toString());
	}
	
	private static String normalizeBody(String raw)
	{
		raw = raw.trim();
		return raw;
	}

	public static String getMustAttribute(Element element, String key) throws DocumentException
	{
		String result = element.getAttribute(key);
		// An absent attribute reads as an empty string, so it is rejected the same way as an
		// explicit empty value.
		if (result == null || result.length() == 0)
		{
			throw new DocumentException("Must attribute \'" + key + "\' is not defined (" + element.getNodeName() + ")");
		}
		return result;
	}
	
	public static boolean isAttributeEnable(Element element, String key, boolean defaultFlag) throws DocumentException
	{
		String result = element.getAttribute(key);
		if (result.length() == 0) return defaultFlag;
		// Matching is exact and case-sensitive, so "Enable" throws.
		if (result.equals("enable")) return true;
		if (result.equals("disable")) return false;
		throw new DocumentException("attribute \'" + key + "\' is not enable or disable");
	}

	public static String normalizeSpace(String text)
	{
		StringBuffer result = new StringBuffer();
		boolean lastSpace = false;
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			if (Character.isWhitespace(ch))
			{
				// Runs of whitespace become one space and nothing is trimmed, so "a\t\r\nb " gives
				// "a b ".
				if (lastSpace) continue;
				result.append(' ');
				lastSpace = true;
			}
			else
			{
				result.append(ch);
				lastSpace = false;
			}
		}
		return result.toString();
	}

	public static void setTextElement(Document document, Element baseElement, String tagname, String value)
	{
		// The tag is searched among all descendants, and only the first match is updated.
		NodeList nodeList = baseElement.getElementsByTagName(tagname);
		if (nodeList.getLength() == 0)
		{
			Element element = document.createElement(tagname);
			Text statusText = document.createTextNode(value);
			element.appendChild(statusText);
			baseElement.appendChild(element);
		}
		else
		{
			Element element = (Element) nodeList.item(0);
			// Requires that element to already have a first child, which is expected to be its
			// text node.
			element.getFirstChild().setNodeValue(value);
		}
	}

	public static String getElementBody(Element baseElement, String elementName) throws DocumentException
	{
		NodeList list = baseElement.getElementsByTagName(elementName);
		if (list.getLength() == 0)
		{
			throw new DocumentException("not found element \'" + elementName + "\'");
		}
		// Only the first descendant with this name is read; any further ones are ignored.
		return getNormalizeBody((Element) list.item(0));
	}

	public static Element getSingleElementByTagName(Element parentElement, String name) throws DocumentException
	{
		NodeList list = parentElement.getElementsByTagName(name);
		int length = list.getLength();
		if (length > 1)
		{
			throw new DocumentException("multiple define: " + name);
		}
		if (length < 0)
		{
			return null;
		}
		// With no match, item(0) returns null, so the caller gets null.
		return (Element)list.item(0);
	}
}
