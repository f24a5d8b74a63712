/*
 * JUnit 3 tests for TestEqual, a comparison step built from a test_equal XML element. They load a
 * dummy script file, wrap it in a Script, and change the first test_equal element's attributes or
 * children before building a TestEqual against the script's first NodeBlock. Some tests expect the
 * constructor to throw DocumentException. Others call testEqual with a dictionary and look for
 * TRUE or FALSE in getLineText. setUp parses the file again before every test, so one test's edits
 * never reach another.
 */
package voss.configurator.document;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestEqualTest extends TestCase {
    private Document document;
    private Script script;
    private Element testEqualElement;

    /**
     * Script is built from the unedited document before any test changes it. testEqualElement
     * comes from that same document, so edits made to it are what the later TestEqual constructor
     * reads.
     */
    public void setUp() throws Exception {
        document = getScriptDummyDocument();
        script = new Script(document,"test");
        testEqualElement = (Element)document.getElementsByTagName("test_equal").item(0);
    }
    
    /**
     * This test parses a separate fixture and passes as long as building the Script throws
     * nothing. The local document hides the field of the same name.
     */
    public void testTestEqual() throws Exception{
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("test/voss/configurator/document/script_test_TestEqual.xml"));
        new Script(document,"hoge");
    }

    /**
     * fail() throws AssertionFailedError, which is not a DocumentException, so the catch cannot
     * hide a constructor that wrongly succeeds. The next two tests apply the same check to
     * compare_to and matching.
     */
    public void testMustAttribute() throws Exception {
        testEqualElement.removeAttribute("value");
        try {
            new TestEqual(testEqualElement, getNodeBlock());
            fail();
        }catch (DocumentException e){
            System.out.println(e);
        }
    }

    public void testMustAttribute2() throws Exception {
        testEqualElement.removeAttribute("compare_to");
        try {
            new TestEqual(testEqualElement, getNodeBlock());
            fail();
        }catch (DocumentException e){
            System.out.println(e);
        }
    }

    public void testMustAttribute3() throws Exception {
        testEqualElement.removeAttribute("matching");
        try {
            new TestEqual(testEqualElement, getNodeBlock());
            fail();
        }catch (DocumentException e){
            System.out.println(e);
        }
    }

    /**
     * Building TestEqual succeeds here, and the failure is expected only when it is evaluated. The
     * bracketed name is looked up in an empty VariableTypeDictionary, which should give
     * UndefinedVariableException.
     */
    public void testUndefinedVariable() throws Exception{
        testEqualElement.setAttribute("value", "[hoge]");
        TestEqual testEqual = new TestEqual(testEqualElement, getNodeBlock());
        try {
            testEqual.testEqual(new VariableTypeDictionary());
            fail();
        }catch (UndefinedVariableException e){
            System.out.println(e);
        }
    }

    public void testUndefinedVariable2() throws Exception{
        testEqualElement.setAttribute("compare_to", "[hoge]");
        TestEqual testEqual = new TestEqual(testEqualElement, getNodeBlock());
        try {
            testEqual.testEqual(new VariableTypeDictionary());
            fail();
        }catch (UndefinedVariableException e){
            System.out.println(e);
        }
    }

    /**
     * Adding a single if_true is expected to cause the duplicate error, so this test passes only
     * if the fixture element already has one.
     */
    public void testDupTrueBlock(){
        Element el = document.createElement("if_true");
        testEqualElement.appendChild(el);
        try{
            new TestEqual(testEqualElement, getNodeBlock());
            fail();
        }catch (DocumentException e){
            System.out.println(e);
        }
    }

    /**
     * Two if_false children are appended, so a duplicate exists whatever the fixture already
     * holds.
     */
    public void testDupFalseBlock(){
        Element el = document.createElement("if_false");
        testEqualElement.appendChild(el);
        Element el1 = document.createElement("if_false");
        testEqualElement.appendChild(el1);
        try{
            new TestEqual(testEqualElement, getNodeBlock());
            fail();
        }catch (DocumentException e){
            System.out.println(e);
        }
    }

    /**
     * Assumes the script has at least one node block and that the first one is a NodeBlock;
     * otherwise the get or the cast throws.
     */
    private NodeBlock getNodeBlock(){
        return (NodeBlock) script.getNodeBlocks().get(0);
    }

    /**
     * In "matching" mode, "test" against "test" is expected to be TRUE. The next test expects
     * "testtest" against "test" to be FALSE, which shows this mode compares whole strings and not
     * substrings.
     */
    public void testMatching() throws Exception{
        testEqualElement.setAttribute("value", "test");
        testEqualElement.setAttribute("compare_to", "test");
        testEqualElement.setAttribute("matching", "matching");
        TestEqual testEqual  = new TestEqual(testEqualElement, getNodeBlock());
        testEqual.testEqual(new VariableTypeDictionary());
        assertTrue(testEqual.getLineText().indexOf("TRUE")!=-1 );
    }
    public void testMatching2() throws Exception{
        testEqualElement.setAttribute("value", "testtest");
        testEqualElement.setAttribute("compare_to", "test"); 
        testEqualElement.setAttribute("matching", "matching");
        TestEqual testEqual  = new TestEqual(testEqualElement, getNodeBlock());
        testEqual.testEqual(new VariableTypeDictionary());
        assertTrue(testEqual.getLineText().indexOf("FALSE")!=-1 );
    }

    /**
     * In "find" mode, "test" occurs inside the value, so TRUE is expected. The next test uses
     * "testtest", which does not occur in the value, so FALSE is expected.
     */
    public void testFind() throws Exception{
        testEqualElement.setAttribute("value", "hogehogetestaheahe");
        testEqualElement.setAttribute("compare_to", "test");
        testEqualElement.setAttribute("matching", "find");
        TestEqual testEqual  = new TestEqual(testEqualElement, getNodeBlock());
        testEqual.testEqual(new VariableTypeDictionary());
        assertTrue(testEqual.getLineText().indexOf("TRUE")!=-1 );
    }
    public void testFind2() throws Exception{
        testEqualElement.setAttribute("value", "hogehogetestaheahe");
        testEqualElement.setAttribute("compare_to", "testtest");
        testEqualElement.setAttribute("matching", "find");
        TestEqual testEqual  = new TestEqual(testEqualElement, getNodeBlock());
        testEqual.testEqual(new VariableTypeDictionary());
        assertTrue(testEqual.getLineText().indexOf("FALSE")!=-1 );
    }

    public void testRegex() throws Exception{
        testEqualElement.setAttribute("value", "test");
        testEqualElement.setAttribute("compare_to", "te(x|s)t");
        testEqualElement.setAttribute("matching", "regex");
        TestEqual testEqual  = new TestEqual(testEqualElement, getNodeBlock());
        testEqual.testEqual(new VariableTypeDictionary());
        System.out.println(testEqual.getLineText());
        assertTrue(testEqual.getLineText().indexOf("TRUE")!=-1 );
    }
    /**
     * te{2}.t needs "tee" followed by any one character and then "t". The value has no "tee", so
     * FALSE is expected.
     */
    public void testRegex2() throws Exception{
        testEqualElement.setAttribute("value", "hogehogetestaheahe");
        testEqualElement.setAttribute("compare_to", "te{2}.t");
        testEqualElement.setAttribute("matching", "regex");
        TestEqual testEqual  = new TestEqual(testEqualElement, getNodeBlock());
        testEqual.testEqual(new VariableTypeDictionary());
        assertTrue(testEqual.getLineText().indexOf("FALSE")!=-1 );
    }
    public void testRegex3() throws Exception{
        testEqualElement.setAttribute("value", "t[hoge]t");
        // The Java literal is t\[0-9\]t. With hoge set to 3 the value becomes t3t, and TRUE is
        // expected. That expectation only holds if the backslashes keep the brackets from being
        // read as a variable and are then removed, leaving the regex t[0-9]t.
        testEqualElement.setAttribute("compare_to", "t\\[0-9\\]t");
        testEqualElement.setAttribute("matching", "regex");
        TestEqual testEqual  = new TestEqual(testEqualElement, getNodeBlock());
        VariableDictionaryDummy dic = new VariableDictionaryDummy();
        dic.put("hoge", "3");
        testEqual.testEqual(dic);
        System.out.println(testEqual.getLineText());
        assertTrue(testEqual.getLineText().indexOf("TRUE")!=-1 );
    }

     public void testRegexEscape() throws Exception{
        testEqualElement.setAttribute("value", "t[hoge]t");
        // The literal is t\\[es\\]t. After one level of unescaping the regex is t\[es\]t, which
        // matches the literal text t[es]t. That is what t[hoge]t becomes once hoge is set to [es].
        testEqualElement.setAttribute("compare_to", "t\\\\[es\\\\]t");
        testEqualElement.setAttribute("matching", "regex");
        TestEqual testEqual  = new TestEqual(testEqualElement, getNodeBlock());
        VariableDictionaryDummy dic = new VariableDictionaryDummy();
        dic.put("hoge", "[es]");
        testEqual.testEqual(dic);
        System.out.println(testEqual.getLineText());
        assertTrue(testEqual.getLineText().indexOf("TRUE")!=-1 );
    }
    
    /**
     * The relative path is resolved against the JVM working directory, so the tests must be run
     * from the directory that contains test/.
     */
    private Document getScriptDummyDocument() throws Exception{
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("test/voss/configurator/document/script_test_Dummy.xml"));
    }
}
