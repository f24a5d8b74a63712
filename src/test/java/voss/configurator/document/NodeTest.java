/*
 * Tests how a Node built from XML derives its key list and rejects bad aliases. createNodeDocument
 * builds a node named test with four required elements through DOM, and tests append alias
 * elements to it. createDocument parses a string that holds a name, one alias, an IP address and
 * the same elements. The constructor is expected to throw DocumentException for duplicate or blank
 * aliases.
 */
package voss.configurator.document;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import voss.configurator.document.table.Identifier;

public class NodeTest extends TestCase {

  private Document createNodeDocument() throws Exception {
    Document result = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = result.createElement("node");
    root.setAttribute("name", "test");

    setMustElements(result, root);

    result.appendChild(root);
    return result;
  }
  
  
  /**
   * Adds vender_name, device_name, os_name and os_version with fixed text, the elements every node
   * document in these tests carries.
   */
  private void setMustElements(Document document, Element root) {
    Element venderName = document.createElement("vender_name");
    venderName.setTextContent("test_vender");
    root.appendChild(venderName);
    Element deviceName = document.createElement("device_name");
    deviceName.setTextContent("test_device");
    root.appendChild(deviceName);
    Element osName = document.createElement("os_name");
    osName.setTextContent("test_os");
    root.appendChild(osName);
    Element osVersion = document.createElement("os_version");
    osVersion.setTextContent("test_version");
    root.appendChild(osVersion);
  }
  
  public void test() throws Exception {
    Node node = new Node(createNodeDocument());
    for (Identifier each : node.getKeyList()) {
      System.out.println(each);
    }
    // With no alias, one key is expected. The count follows name plus aliases: testAlias expects 2
    // with one alias and testAlias3 expects 3 with two.
    assertEquals(1, node.getKeyList().size());
  }
  
  
  public void testAlias() throws Exception {
    Document doc = createNodeDocument();
    Element alias = doc.createElement("alias");
    alias.setTextContent("alias1");
    // The alias is appended to the root after the required elements, then the Node is built from
    // the whole document.
    doc.getDocumentElement().appendChild(alias);
    Node node1 = new Node(doc);
    for (Identifier each : node1.getKeyList()) {
      System.out.println(each);
    }
    assertEquals(2, node1.getKeyList().size());
  }  
  
  
  public void testAlias3() throws Exception {
    Document doc = createNodeDocument();
    Element alias = doc.createElement("alias");
    alias.setTextContent("alias1");
    doc.getDocumentElement().appendChild(alias);
    Element alias2 = doc.createElement("alias");
    alias2.setTextContent("alias2");
    doc.getDocumentElement().appendChild(alias2);
    Node node2 = new Node(doc);
    for (Identifier each : node2.getKeyList()) {
      System.out.println(each);
    }
    assertEquals(3, node2.getKeyList().size());
    }  

  
  public void testAliasDup() throws Exception {
    // Name and alias are both node, so the constructor is expected to throw DocumentException;
    // otherwise fail runs.
    Document document =NodeTest.createDocument("node", "node");
    try {
      new Node(document);
      fail();
    }
    catch (DocumentException ex) {
      System.out.println(ex.getMessage());
    }
    // Second case: the alias value alias appears twice, once from the string and once from the
    // appended element.
    document =NodeTest.createDocument("node", "alias");
    Element el = document.createElement("alias");
    el.setTextContent("alias");
    document.getDocumentElement().appendChild(el);
    try {
      new Node(document);
      fail();
    }
    catch (DocumentException ex) {
      System.out.println(ex.getMessage());
    }
  }
  
  
  public void testNullAlias() throws Exception {
    // Both an empty alias and a whitespace-only alias are expected to be rejected by the
    // constructor.
    Document document =NodeTest.createDocument("node", "");
    try {
      new Node(document);
      fail();//aliasが空文字
    }
    catch (DocumentException ex) {
      System.out.println(ex.getMessage());
    }    
    document =NodeTest.createDocument("node", "\r\n\t ");
    try {
      new Node(document);
      fail();//aliasが空白のみ
    }
    catch (DocumentException ex) {
      System.out.println(ex.getMessage());
    }      
  }
  
  
  public static Document createDocument(String name, String alias) throws SAXException, IOException, ParserConfigurationException{
    // Name and alias are inserted as given, so callers must pass text without XML markup
    // characters; an empty alias produces an empty alias element.
    StringBuffer buff = new StringBuffer();
    buff.append("<node name=\"" + name + "\">");
    buff.append("<alias>" + alias + "</alias>");
    buff.append("<ip_address max_session_number=\"2\">127.0.0.1</ip_address>");
    buff.append("<vender_name>PCAT</vender_name>");
    buff.append("<device_name>PCAT</device_name>");
    buff.append("<os_name>Linux</os_name>");
    buff.append("<os_version>RedHat7.2</os_version>");
    buff.append("</node>");
    DocumentBuilderFactory factory =
            DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = factory.newDocumentBuilder();
    // Parsed from a StringReader, so no file is read.
    return  builder.parse(new InputSource(new StringReader(buff.toString())));    
  }
  
  public static Document createDocument()  throws SAXException, IOException, ParserConfigurationException{
    //ノードの名前
    String name = "sampleAliasNode";
    //エイリアスの名前
    String alias = "sampleAlias";
    // Delegates with a fixed sample name and alias.
    return NodeTest.createDocument(name, alias);
  }
}
