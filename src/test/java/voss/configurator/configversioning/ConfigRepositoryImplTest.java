/*
 * Runs ConfigRepositoryImpl.checkConfigUpdate end to end against a sample node document, with
 * ConfigRepositoryTestSupport preparing and releasing the test environment around each test. The
 * test passes when checkConfigUpdate completes without throwing; nothing else is asserted.
 */
package voss.configurator.configversioning;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class ConfigRepositoryImplTest extends TestCase {
    private final ConfigRepositoryTestSupport support = new ConfigRepositoryTestSupport();

    protected void setUp() throws Exception {
        support.setUp();
    }

    protected void tearDown() throws Exception {
        support.tearDown();
    }

    /**
     * An identity Transformer parses the XML string into a DOM Document, which is the form
     * checkConfigUpdate accepts.
     */
    public void testCheckConfigUpdate() throws Exception {
        ConfigRepositoryImpl repos = new ConfigRepositoryImpl();
        
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMResult result = new DOMResult();
        transformer.transform(new StreamSource(new StringReader(getSampleNode())), result);
        repos.checkConfigUpdate((Document)result.getNode());
    }
    
    /**
     * Sample node description; it has no cli_mode, cli_port or snmp_mode elements, the names
     * getNodeInfo looks up as node variables.
     */
    private static String getSampleNode() {
        return "<node name=\"sampleNode\">"
            + "<ip_address max_session_number=\"2\">172.21.3.27</ip_address>"
            + "<vender_name>PCAT</vender_name>"
            + "<device_name>PCAT</device_name>"
            + "<os_name>Linux</os_name>"
            + "<os_version>RedHat7.2</os_version>"
            + "<telnet_user_name>sampleuser</telnet_user_name>"
            + "<telnet_password>password-placeholder</telnet_password>"
            + "<byte_send_wait>10</byte_send_wait>"
            + "<enter_send_wait>100</enter_send_wait>"
            + "<admin_user_namge>hoge</admin_user_namge>"
            + "<admin_user_password>password-placeholder</admin_user_password>"
            + "<snmp_manager_address>192.168.0.199</snmp_manager_address>"
            + "<snmp_community_string>community-placeholder</snmp_community_string>"
            + "</node>";
    }

    private static Set<String> set(String... args) {
        Set<String> result = new HashSet<String>();
        for (String s : args) {
            result.add(s);
        }
        return result;
    }
}
