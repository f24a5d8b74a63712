/*
 * Runs the config repository SOAP service end to end against a live web app. Before each test,
 * setUp prepares the repository fixture and then starts the server on the port the locator uses by
 * default. Each test gets a ConfigRepositorySoapBindingStub from a fresh locator. A
 * ServiceException becomes an assertion failure, after its linked cause is printed. The test then
 * drives commit, lookup, date search and update checks over the wire. The set helpers turn results
 * into sets, so comparisons ignore order and duplicates.
 */
package voss.configurator.configversioning;

import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import junit.framework.TestCase;

import org.w3c.dom.Document;

import voss.configurator.ui.web.WebAppTestSupport;

public class ConfigRepositoryServiceTest extends TestCase
{
    private final ConfigRepositoryTestSupport support = new ConfigRepositoryTestSupport();
    private final WebAppTestSupport web = new WebAppTestSupport();

    /** The web app at the locator's default address, http://localhost:8080/uc/. */
    protected void setUp() throws Exception {
        // The fixture is ready before the server starts and is torn down only after the server
        // stops, so the server never runs without it.
        support.setUp();
        web.start(8080);
    }

    protected void tearDown() throws Exception {
        // Reverse order of setUp.
        web.stop();
        support.tearDown();
    }

    public void testConfigRepositoryWSDL() throws Exception {
        ServiceFactory serviceFactory = ServiceFactory.newInstance();
        // Appending "?WSDL" to the endpoint asks Axis for the service description; the test checks
        // only that createService returns something.
        URL url = new URL(new ConfigRepositoryServiceLocator().getConfigRepositoryAddress() + "?WSDL");
        Service service = serviceFactory.createService(url, new ConfigRepositoryServiceLocator().getServiceName());
        assertTrue(service != null);
    }


    public void test1ConfigRepositoryCommitConfig() throws Exception {
        ConfigRepositorySoapBindingStub binding;
        try {
            // The cast holds because getConfigRepository builds this stub type; a null result from
            // an AxisFault is caught by the assertNotNull below.
            binding = (ConfigRepositorySoapBindingStub)
                          new ConfigRepositoryServiceLocator().getConfigRepository();
        }
        catch (javax.xml.rpc.ServiceException jre) {
            if(jre.getLinkedCause()!=null)
                jre.getLinkedCause().printStackTrace();
            throw new junit.framework.AssertionFailedError("JAX-RPC ServiceException caught: " + jre);
        }
        assertNotNull("bindingはNullです / [en]-(binding is null)", binding);
        // A timeout of 60000 ms gives each remote call up to one minute.
        binding.setTimeout(60000);

        // Passes as long as the commit returns without an exception; the content carries an
        // embedded newline.
        binding.commitConfig("hoge", "test\ntest");
        
    }
    
    public void test2ConfigRepositorySearchCommitedDeviceByDate() throws Exception {
        ConfigRepositorySoapBindingStub binding;
        try {
            binding = (ConfigRepositorySoapBindingStub)
                          new ConfigRepositoryServiceLocator().getConfigRepository();
        }
        catch (javax.xml.rpc.ServiceException jre) {
            if(jre.getLinkedCause()!=null)
                jre.getLinkedCause().printStackTrace();
            throw new junit.framework.AssertionFailedError("JAX-RPC ServiceException caught: " + jre);
        }
        assertNotNull("bindingはNullです / [en]-(binding is null)", binding);
        binding.setTimeout(60000);


        // c is the timestamp returned by the first commit. The one-second sleep makes the second
        // commit strictly later, so reading at c must return "aaaaa" and not the newer "bbbb".
        java.util.Calendar c = binding.commitConfig("hoge", "aaaaa");
        Thread.sleep(1000);
        binding.commitConfig("hoge", "bbbb");
        assertEquals("aaaaa", binding.getConfigByDeviceNameAndDate("hoge",c));

        try{
            // An unknown device name must raise NotFoundConfigException; fail() makes a normal
            // return fail the test.
            binding.getConfigByDeviceNameAndDate("notfoundhoge",c);
            fail();
        }catch (NotFoundConfigException e) {
        }
    }
    
    public void test3ConfigRepositoryGetConfigByDeviceNameAndDate() throws Exception {
        ConfigRepositorySoapBindingStub binding;
        try {
            binding = (ConfigRepositorySoapBindingStub)
                          new ConfigRepositoryServiceLocator().getConfigRepository();
        }
        catch (javax.xml.rpc.ServiceException jre) {
            if(jre.getLinkedCause()!=null)
                jre.getLinkedCause().printStackTrace();
            throw new junit.framework.AssertionFailedError("JAX-RPC ServiceException caught: " + jre);
        }
        assertNotNull("bindingはNullです / [en]-(binding is null)", binding);
        binding.setTimeout(60000);


        binding.commitConfig("hogehoge", "test");
        // Right after a commit, the current config for the device is the text just committed.
        assertEquals("test",binding.getCurrentConfigByDeviceName("hogehoge"));

        try{
            // As with the date lookup, an unknown device must raise NotFoundConfigException.
            binding.getCurrentConfigByDeviceName("notfoundhoge");
            fail();
        }catch (NotFoundConfigException e) {
        }
    }
    
    public void test4ConfigRepositoryGetCurrentConfigByDeviceName() throws Exception {
        ConfigRepositorySoapBindingStub binding;
        try {
            binding = (ConfigRepositorySoapBindingStub)
                          new ConfigRepositoryServiceLocator().getConfigRepository();
        }
        catch (javax.xml.rpc.ServiceException jre) {
            if(jre.getLinkedCause()!=null)
                jre.getLinkedCause().printStackTrace();
            throw new junit.framework.AssertionFailedError("JAX-RPC ServiceException caught: " + jre);
        }
        assertNotNull("bindingはNullです / [en]-(binding is null)", binding);
        binding.setTimeout(60000);


        // Three commits 500 ms apart: two for hoge1, then one for hoge2, giving timestamps c1 < c2
        // < c3.
        java.util.Calendar c1 = binding.commitConfig("hoge1", "T1");
        Thread.sleep(500);
        java.util.Calendar c2 = binding.commitConfig("hoge1", "T2");
        Thread.sleep(500);
        java.util.Calendar c3 = binding.commitConfig("hoge2", "T3");

        // The range c1..c2 covers only hoge1's commits; both map to the single name "hoge1" in the
        // set.
        assertEquals(set("hoge1"),
                     set(binding.searchCommitLogByDate(c1,c2)));

        // Widening the end of the range to c3 adds hoge2's commit.
        assertEquals(set("hoge1","hoge2"),
                     set(binding.searchCommitLogByDate(c1,c3)));

        // A range whose start equals its end matches nothing, not even the commit stamped c1; an
        // empty result array gives an empty set.
        assertEquals(Collections.EMPTY_SET,
                     set(binding.searchCommitLogByDate(c1,c1)));
        
    }
    
    public void test5ConfigRepositoryCheckConfigUpdate() throws Exception {
        ConfigRepositorySoapBindingStub binding;
        try {
            binding = (ConfigRepositorySoapBindingStub)
                          new ConfigRepositoryServiceLocator().getConfigRepository();
        }
        catch (javax.xml.rpc.ServiceException jre) {
            if(jre.getLinkedCause()!=null)
                jre.getLinkedCause().printStackTrace();
            throw new junit.framework.AssertionFailedError("JAX-RPC ServiceException caught: " + jre);
        }
        // No timeout is set here, unlike the other tests, so the stub's default applies.
        assertNotNull("bindingはNullです / [en]-(binding is null)", binding);


        // An identity transformer parses the XML string; a DOMResult built with no node receives a
        // newly created Document, which makes the cast below valid.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMResult result = new DOMResult();
        transformer.transform(new StreamSource(new StringReader(getSampleNode())), result);

        // Passes as long as the remote call does not throw; nothing about the result is checked.
        binding.checkConfigUpdate((Document)result.getNode());
     }


    /**
     * Sample node element whose child elements hold the connection fields; every value is fixed
     * text.
     */
    private static String getSampleNode(){
        return "<node name=\"sampleNode\">"
            +"<ip_address max_session_number=\"2\">172.21.3.27</ip_address>"
            +"<vender_name>PCAT</vender_name>"
            +"<device_name>PCAT</device_name>"
            +"<os_name>Linux</os_name>"
            +"<os_version>RedHat7.2</os_version>"
            +"<telnet_user_name>exampleuser</telnet_user_name>"
            +"<telnet_password>PASSWORD_PLACEHOLDER</telnet_password>"
            +"<byte_send_wait>10</byte_send_wait>"
            +"<enter_send_wait>100</enter_send_wait>"
            +"<admin_user_namge>hoge</admin_user_namge>"
            +"<admin_user_password>PASSWORD_PLACEHOLDER</admin_user_password>"
            +"<snmp_manager_address>192.168.0.199</snmp_manager_address>"
            +"<snmp_community_string>COMMUNITY_PLACEHOLDER</snmp_community_string>"
            +"</node>";
    }
    
    /**
     * Collects the device name of each commit log, so several logs for one device count once.
     */
    private static Set<String> set(CommitLog...args){
        Set<String> result = new HashSet<String>();
        for(CommitLog s : args){
            result.add(s.getDeviceName());
        }
        return result;
    }

    /**
     * Builds the expected set from literal names; with no arguments it returns an empty set.
     */
    private static Set<String> set(String...args){
        Set<String> result = new HashSet<String>();
        for(String s : args){
            result.add(s);
        }
        return result;
    }
}
