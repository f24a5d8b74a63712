/*
 * Keeps the last time device knowledge was updated as the root element's text, in year/month/day
 * and 24-hour time format. A parsed document sets the time at construction. The no-argument
 * constructor builds a root with an empty text node and leaves the time null until update writes
 * the current time into that node.
 */
package voss.configurator.document;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class DeviceKnowledgeLastUpdateTime extends IpinfraDocument
{
	public static final String ROOT_TAG_NAME = "device_knowledge_lastupdate_time";
	private static final String FORMAT = "yyyy/MM/dd HH:mm:ss";

	private Date date_;
	
	public DeviceKnowledgeLastUpdateTime(Document document) throws DocumentException
	{
		super(document, new UniqueIdentifier());
		try
		{
			// Only direct text children count, and they are trimmed first. Text that does not
			// match FORMAT raises ParseException, which is rethrown as DocumentException.
			date_ = new SimpleDateFormat(FORMAT).parse(DocumentUtil.getNormalizeBody(document.getDocumentElement()));
		}
		catch (ParseException e)
		{
			throw new DocumentException(e);
		}
	}
	
	public DeviceKnowledgeLastUpdateTime()
	{
		super(createDocument(), new UniqueIdentifier());
	}
	
	private static Document createDocument()
	{
		DocumentBuilder builder;
		try
		{
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			throw new RuntimeException(e);
		}
		catch (FactoryConfigurationError e)
		{
			throw new RuntimeException(e);
		}
		
		Document result = builder.newDocument();
		Element element = result.createElement(ROOT_TAG_NAME);
		// The empty text node gives update a first child whose value it can overwrite.
		Text text = result.createTextNode("");
		element.appendChild(text);
		result.appendChild(element);
		return result;
	}
	
	public CheckResult checkLoad(CheckContext context)
	{
		return new CheckResult();
	}
	
	public Date getLastUpdateTime()
	{
		return date_;
	}
	
	public void update()
	{
		date_ = new Date();
		
		Element element = document_.getDocumentElement();
		// Needs the root's first child to be a text node. The date is formatted in the default
		// time zone.
		element.getFirstChild().setNodeValue(new SimpleDateFormat(FORMAT).format(date_));
	}
}
