package voss.configurator.configversioning;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import voss.configurator.ui.web.WebAppTestSupport;
import voss.stub.device.TelnetDevice;

/**
 * The ConfigRepository service of the web app (web.xml, WEB-INF/server-config.wsdd) in an
 * embedded Tomcat, called through ConfigRepositorySoapBindingStub, over a file:// repository
 * under tmp/.
 */
public class ConfigRepositorySoapBindingStubTest extends TestCase {
    private final ConfigRepositoryTestSupport support = new ConfigRepositoryTestSupport();
    private final WebAppTestSupport web = new WebAppTestSupport();
    private ConfigRepository binding;

    protected void setUp() throws Exception {
        support.setUp();
        web.start();
        URL url = new URL(web.url("/uc/services/ConfigRepository"));
        // The locator builds a stub bound to this Tomcat's URL; the cast is needed because
        // setTimeout is defined on the stub class, not on the ConfigRepository interface.
        binding = new ConfigRepositoryServiceLocator().getConfigRepository(url);
        ((ConfigRepositorySoapBindingStub) binding).setTimeout(60000);
    }

    protected void tearDown() throws Exception {
        web.stop();
        support.tearDown();
    }

    public void testCommitAndLookups() throws Exception {
        Calendar beforeFirst = Calendar.getInstance();
        // The 20 ms pause makes beforeFirst strictly earlier than the first commit.
        Thread.sleep(20);
        Calendar c1 = binding.commitConfig("core1", "hostname core1\n");
        // The one-second pause keeps the two commit times apart, so a lookup at c1 sees only the
        // first commit.
        Thread.sleep(1000);
        Calendar c2 = binding.commitConfig("core1", "hostname core1\ninterface eth0\n");

        assertEquals("hostname core1\ninterface eth0\n", binding.getCurrentConfigByDeviceName("core1"));
        assertEquals("hostname core1\n", binding.getConfigByDeviceNameAndDate("core1", c1));
        try {
            // Before the first commit the device has no config, so the lookup fails rather than
            // returning empty.
            binding.getConfigByDeviceNameAndDate("core1", beforeFirst);
            fail();
        } catch (NotFoundConfigException expected) {
        }
        try {
            binding.getCurrentConfigByDeviceName("unknown");
            fail();
        } catch (NotFoundConfigException expected) {
        }

        // Both commits fall between beforeFirst and c2; the logs come back in revision order, 1
        // then 2.
        CommitLog[] logs = binding.searchCommitLogByDate(beforeFirst, c2);
        assertEquals(2, logs.length);
        assertEquals("core1", logs[0].getDeviceName());
        assertEquals(1, logs[0].getRevision());
        assertEquals(2, logs[1].getRevision());
        // The time returned by commitConfig is the time recorded in the commit log.
        assertEquals(c2.getTimeInMillis(), logs[1].getCommitTime().getTimeInMillis());
        // Only one of the two commits counts for the range c1..c2, so the search does not include
        // both ends.
        assertEquals(1, binding.searchCommitLogByDate(c1, c2).length);
    }

    /**
     * checkConfigUpdate reads the running config from the device stand-in over telnet and commits
     * it only when it differs from the repository's.
     */
    public void testCheckConfigUpdateCommitsChangedRunningConfig() throws Exception {
        TelnetDevice device = new TelnetDevice(0);
        device.start();
        ConfigRepositoryProperties p = ConfigRepositoryProperties.getInstance();
        // The archive setting is removed for this test and put back in finally.
        Object archive = p.remove("deviceAccessFactory.archiveFile");
        try {
            Calendar start = Calendar.getInstance();
            Document node = node("127.0.0.1", "<cli_mode>TELNET</cli_mode><cli_port>" + device.getPort() + "</cli_port>");
            binding.checkConfigUpdate(node);
            // sampleNode is the name node() gives every node.
            String committed = binding.getCurrentConfigByDeviceName("sampleNode");
            assertTrue(committed, committed.contains("hostname hage\n"));
            assertTrue(committed, committed.endsWith("\nend\n"));
            // Running it again on an unchanged config adds no commit, so the count stays at 1.
            binding.checkConfigUpdate(node);
            assertEquals(1, binding.searchCommitLogByDate(start, Calendar.getInstance()).length);

            // A new hostname changes the running config, so the next check makes a second commit.
            device.setHostname("hage2");
            binding.checkConfigUpdate(node);
            assertEquals(2, binding.searchCommitLogByDate(start, Calendar.getInstance()).length);
            assertTrue(binding.getCurrentConfigByDeviceName("sampleNode").contains("hostname hage2\n"));
        } finally {
            p.put("deviceAccessFactory.archiveFile", archive);
            device.close();
        }
    }

    /**
     * A discovery failure reaches the client as ConfigDiscoveryException with its reason: a bad
     * mode setting, and a node whose telnet port refuses the connection.
     */
    public void testCheckConfigUpdateFaultKeepsReason() throws Exception {
        ConfigRepositoryProperties p = ConfigRepositoryProperties.getInstance();
        String mode = p.getProperty("configDiscovery.mode");
        p.setProperty("configDiscovery.mode", "UNKNOWN");
        try {
            binding.checkConfigUpdate(node("127.0.0.1", ""));
            fail();
        } catch (ConfigDiscoveryException e) {
            // The fault reason names the rejected key and value.
            assertEquals("invalid config value: configDiscovery.mode=UNKNOWN", e.getFaultReason());
        } finally {
            p.setProperty("configDiscovery.mode", mode);
        }

        // Binding port 0 and closing at once leaves a port number with nothing listening, so the
        // telnet connection to it is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        Object archive = p.remove("deviceAccessFactory.archiveFile");
        try {
            binding.checkConfigUpdate(node("127.0.0.1", "<cli_mode>TELNET</cli_mode><cli_port>" + closed.getLocalPort() + "</cli_port>"));
            fail();
        } catch (ConfigDiscoveryException e) {
            assertTrue(e.getFaultReason(), e.getFaultReason().contains("Connection refused"));
        } finally {
            p.put("deviceAccessFactory.archiveFile", archive);
        }
    }

    /** A node reached with the device stand-in's default account (root/hogehoge). */
    static Document node(String address, String more) throws Exception {
        // The address and the extra elements in more are inserted as raw text, so more must be
        // well-formed XML.
        String xml = "<node name=\"sampleNode\"><ip_address>" + address + "</ip_address>"
                + "<vender_name>PCAT</vender_name><device_name>PCAT</device_name>"
                + "<os_name>Linux</os_name><os_version>1</os_version>"
                + "<telnet_user_name>root</telnet_user_name><telnet_password>hogehoge</telnet_password>"
                + more + "</node>";
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}
