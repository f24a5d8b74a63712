/*
 * Parses type_test_data.xml from the test directory and builds a TypeList from it. It then asks
 * for the type dictionary of device "PCAT" with the other identifier parts null, and checks the
 * regex chosen for Port, Integer, String and Any.
 */
package voss.configurator.document;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;

import voss.configurator.interpreter.RegexType;

public class TypeListTest extends TestCase {

    public TypeListTest(final String arg0) {
        super(arg0);
    }
    
    public void test() throws Exception {
        
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        final DocumentBuilder builder = factory.newDocumentBuilder();
        final Document document = builder.parse(
                new File("test/voss/configurator/document/type_test_data.xml"));

        final TypeList type = new TypeList(document);
        // The expected regexes depend on what the data file defines for this device; the casts
        // show that each name resolves to a RegexType.
        final Map typeDictionary = type.getTypeDictionary(
                new DeviceIdentifier("PCAT", null, null, null));

        assertEquals("(Ge)|(Fe)[0-9]+/[0-9]+", ((RegexType) typeDictionary.get("Port")).getRegex());
        assertEquals("[0-9]+", ((RegexType) typeDictionary.get("Integer")).getRegex());
        assertEquals("[a-zA-Z/]+", ((RegexType) typeDictionary.get("String")).getRegex());
        // In Java source "\\t" is a backslash followed by t, so the expected regex text is [^
        // \t]+.
        assertEquals("[^ \\t]+", ((RegexType) typeDictionary.get("Any")).getRegex());
    }
}
