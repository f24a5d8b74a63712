/*
 * Tests how Script construction reacts to error_block contents, using a DOM parsed fresh from a
 * sample script file before each test. One test expects an added empty error_block to be rejected.
 * The other expects two http commands in the existing block to be accepted.
 */
package voss.configurator.document;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ErrorBlockTest extends TestCase
{
	private Document document;
	private Element errorBlockElement;

	public void setUp() throws Exception
	{
		this.document = getScriptDummyDocument();
		// Assumes the sample file already contains an error_block; the first one found is used.
		this.errorBlockElement = (Element) this.document.getElementsByTagName("error_block").item(0);
	}

	public void testSyntax() throws Exception
	{
		Element element = this.document.createElement("error_block");
		this.document.getDocumentElement().appendChild(element);
		
		try
		{
			new Script(this.document, "test");
			fail();
		}
		catch (DocumentException e)
		{
			System.err.println(e);
		}
	}

	public void testSyntax2() throws Exception
	{
		this.errorBlockElement.appendChild(createHttpElement(this.document));
		this.errorBlockElement.appendChild(createHttpElement(this.document));
		
		try
		{
			new Script(this.document, "test");
		}
		catch (DocumentException e)
		{
			System.err.println(e);
			fail();
		}
	}

	private Element createHttpElement(Document document)
	{
		Element element = document.createElement("http");
		element.setAttribute("method", "GET");
		element.setAttribute("url", "test");
		return element;
	}

	private Document getScriptDummyDocument() throws Exception
	{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		// The relative path is resolved against the working directory the tests run in.
		Document document = documentBuilder.parse(new File("test/voss/configurator/document/script_test_Dummy.xml"));
		return document;
	}

}
