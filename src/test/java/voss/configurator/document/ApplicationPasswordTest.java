/*
 * Checks that a password survives a round trip: it is encrypted into a document, read back through
 * the document constructor, and then accepted by authenticate.
 */
package voss.configurator.document;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class ApplicationPasswordTest extends TestCase {
    public ApplicationPasswordTest(String arg0) {
        super(arg0);
    }

    public void test1() throws Exception {
        ApplicationPassword pass1 = new ApplicationPassword("hagehagehige");
        Document document = pass1.getDocument();
        ApplicationPassword pass2 = new ApplicationPassword(document);
        assertEquals(true, pass2.authenticate("hagehagehige"));
    }

    public void test2() throws Exception {
        ApplicationPassword pass1 = new ApplicationPassword("1234");
        Document document = pass1.getDocument();
        ApplicationPassword pass2 = new ApplicationPassword(document);
        assertEquals(true, pass2.authenticate("1234"));
    }

    public void test3() throws Exception {
        // A 32-character password spans more than one 16-byte AES block, so this exercises
        // multi-block encryption and decryption.
        ApplicationPassword pass1 = new ApplicationPassword("12341234123412341234123412341234");
        Document document = pass1.getDocument();
        ApplicationPassword pass2 = new ApplicationPassword(document);
        assertEquals(true, pass2.authenticate("12341234123412341234123412341234"));
    }
}
