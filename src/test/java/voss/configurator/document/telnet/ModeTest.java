/*
 * Contains JUnit 3 tests for Mode and ModeChange built from an in-memory telnet_data document.
 * createDocument builds a default_mode that goes to test_mode on "test" and has exit "exit", plus
 * a test_mode that returns to default on "exit". The tests cover mode lookup by name and
 * transitions through command(). They also check that a case combined with expect or
 * user_name_expect is rejected, and that a malformed mode makes TelnetData construction throw
 * DocumentException. createDocument and createTelnetData are public static helpers.
 */
package voss.configurator.document.telnet;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.document.CheckContext;
import voss.configurator.document.CheckResult;
import voss.configurator.document.DocumentException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.IpinfraDocument;
import voss.configurator.document.IpinfraDocumentFactory;
import voss.configurator.document.LoaderTest;
import voss.configurator.interpreter.Context;

/**
 * モードテストクラス
 * 
 */
public class ModeTest extends TestCase {

  /**
   * テスト
   * @throws Exception 検査エラー
   */
  public void test() throws Exception {
    // Looks up test_mode by name after the whole document is parsed.
    TelnetData td = new TelnetData(createDocument());
    assertEquals("test_mode", td.getMode("test_mode").getName());
  }

  /**
   * ２重定義のケース
   * @throws Exception 検査エラー
   */
  public void testDoubleDefinition() throws Exception {

    Document document = createDocument();
    
    // The extra empty trigger_command appended next is ignored, because only the first
    // trigger_command ("test") is read.
    Element el = createModeChangeElement(document);
    el.appendChild(document.createElement("expect"));
    el.appendChild(document.createElement("trigger_command"));
    // Goes into the first mode element, which is test_mode, since the default mode uses the tag
    // default_mode.
    document.getElementsByTagName("mode").item(0).appendChild(el);

    IpinfraDataStore ds = LoaderTest.getTestIpinfraDataStore(false);
    ds.load(new PrivilegedUser());
    IpinfraDocument td = IpinfraDocumentFactory.create(document, ds);
    ds.addCarefully(td);

    // Without a case, expect plus trigger must still pass the load check.
    CheckResult result = td.checkLoad(
          new CheckContext(ds, new PrivilegedUser()));
    if (!result.isSuccess()) {
      fail(result.getMessage());
    }
    
    // Adding a case next to expect must be rejected: either TelnetData throws DocumentException,
    // which is swallowed as success, or checkLoad must fail.
    el.appendChild(document.createElement("case"));
    try {
      td = new TelnetData(document);
        result = td.checkLoad(
            new CheckContext(ds, new PrivilegedUser()));
      
      if (result.isSuccess()) {
        fail(result.getMessage());
      }
    } catch (DocumentException e) {
    }
  }

  /**
   * ユーザー名・パスワードＴＥＳＴ
   * @throws Exception 検査エラー
   */
  public void testDoubleDefinition2() throws Exception {

    Document document = createDocument();

    // Same scenario as testDoubleDefinition, with user_name_expect as the element that conflicts
    // with case.
    Element el = createModeChangeElement(document);
    el.appendChild(document.createElement("user_name_expect"));
    el.appendChild(document.createElement("trigger_command"));
    document.getElementsByTagName("mode").item(0).appendChild(el);

    IpinfraDataStore ds = LoaderTest.getTestIpinfraDataStore(false);
    ds.load(new PrivilegedUser());
    IpinfraDocument td = IpinfraDocumentFactory.create(document, ds);
    ds.addCarefully(td);    

    CheckResult result = td.checkLoad(
      new CheckContext(ds, new PrivilegedUser()));    
    if (!result.isSuccess()) {
      fail(result.getMessage());
    }
    
    el.appendChild(document.createElement("case"));
    try {
      td = new TelnetData(document);
      result = td.checkLoad(
        new CheckContext(ds, new PrivilegedUser()));    
      
      if (result.isSuccess()) {
        fail(result.getMessage());
      }
    } catch (DocumentException e) {
    }
  }
  
  /**
   * モードチェンジテスト
   * @throws Exception 検査エラー
   */
  public void testModeChange() throws Exception {
    Document document = createDocument();
    Element el = createModeChangeElement(document);
    // The case element makes this transition case-defined, with no expect to conflict.
    el.appendChild(
        createCaseElement(document, "test_receive", "test_response"));
    document.getElementsByTagName("mode").item(0).appendChild(el);

    TelnetData td = new TelnetData(document);
    // Default goes to test_mode on "test". test_mode then has two transitions to default (triggers
    // "exit" and "test"), so "test" also yields default.
    assertEquals("test_mode", td.getMode("default").command(
        new Context("test")).getToModeName());
    assertEquals("default", td.getMode("test_mode").command(
        new Context("test")).getToModeName());
  }
  
  /**
   * no_exit_trigger テスト
   * @throws Exception 検査時エラー
   */
  public void testNoExitTrigger() throws Exception {

    // exit に対応する mode_change が無いとエラー
    Document document = createDocument();
    // The mode has exit "exit" and a single mode_change triggered by "test"; it has no
    // prompt_character.
    Element modeElement = document.createElement("mode");
    modeElement.setAttribute("name", "trigger_test");
    Element exitElement = document.createElement("exit");
    exitElement.setTextContent("exit");
    modeElement.appendChild(exitElement);
    Element modeChangeElement = createModeChangeElement(document);
    modeElement.appendChild(modeChangeElement);
    
    document.getElementsByTagName("prompt").item(0).appendChild(modeElement);
    try {
      new TelnetData(document);
      fail();
    } catch (DocumentException e) {
      // Printed only for inspection; any DocumentException satisfies the test.
      System.out.println(e.getMessage());
    }
  }
  
  private Element createCaseElement(Document document, String receive,
      String response) {

    Element caseElement = document.createElement("case");
    caseElement.setAttribute("receive", receive);
    
    Element responseElement = document.createElement("response");
    responseElement.setTextContent(response);
    caseElement.appendChild(responseElement);
    return caseElement;
  }

  /**
   * Element 生成
   * @param document ドキュメント
   * @return 要素
   */
  private Element createModeChangeElement(Document document) {
    // Every mode_change built here targets default and is triggered by "test".
    Element result = document.createElement("mode_change");
    result.setAttribute("to_mode", "default");
    Element trigger = document.createElement("trigger_command");
    trigger.setTextContent("test");
    result.appendChild(trigger);
    return result;
  }
  
  /**
   * Document 生成
   * @return Document
   * @throws SAXException SAX例外があった場合
   * @throws IOException 入出力例外があった場合
   * @throws ParserConfigurationException パーサが作られない場合
   */
  public static Document createDocument() throws SAXException, IOException,
      ParserConfigurationException {
    // A default_mode is needed for the implicit default exit handling, and test_mode gives the
    // two-way transition used by testModeChange.
    StringBuffer buff = new StringBuffer();
    buff.append("<telnet_data vender_name=\"PCAT\" device_name=\"PCAT\" os_name=\"Linux\">");
    buff.append("<more_expect>--More--</more_expect>");
    buff.append("<prompt>");
    buff.append("<first_prompt>first_prompt</first_prompt>");
    buff.append("<default_mode>");
    buff.append("<prompt_character>prompt_default</prompt_character>");
    buff.append("<mode_change to_mode=\"test_mode\">");
    buff.append("<trigger_command>test</trigger_command>");
    buff.append("</mode_change>");
    
    buff.append("<exit>exit</exit>");
    buff.append("</default_mode>");
    buff.append("<mode name=\"test_mode\">");
    buff.append("<prompt_character>prompt_test</prompt_character>");
    buff.append("<mode_change to_mode=\"default\">");
    buff.append("<trigger_command>exit</trigger_command>");
    buff.append("</mode_change>");
    buff.append("<exit>exit</exit>");
    buff.append("</mode>");
    buff.append("</prompt>");
    buff.append("</telnet_data>");

    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
        new InputSource(new StringReader(buff.toString())));
  }
  
  /**
   * TelnetData 生成
   * @return TelnetData
   * @throws Exception テスト中に検知された例外
   */
  public static TelnetData createTelnetData() throws Exception {
    return new TelnetData(createDocument());
  }
}
