/*
 * Exercises AutoCheckDefinition.isValid against a live telnet session. setUp parses XML fixtures
 * for a node, telnet data, a type list, a check list, users and groups. It then starts a local
 * test telnet shell, the server and an access management server, picks four auto checks from the
 * check list and logs a telnet prompt in. Each test feeds two command texts through one check's
 * isValid and expects true. tearDown logs out and shuts the services down in nested finally
 * blocks, so the shell is closed even when logout fails.
 */
package voss.configurator.document;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

import voss.configurator.aaa.User;
import voss.configurator.accessmanagement.telnetproxy.AccessManagementServer;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.telnet.TelnetData;
import voss.configurator.document.telnet.TemporaryTelnetPromptFactory;
import voss.configurator.interpreter.Context;
import voss.configurator.server.Server;

public class AutoCheckTest extends TestCase {
    private static final Log log = LogFactory.getLog(AutoCheckTest.class);

    AutoCheckDefinition autoCheck1;
    AutoCheckDefinition autoCheck2;
    AutoCheckDefinition autoCheck3;
    AutoCheckDefinition autoCheck4;

    Context commandContext;
    TelnetPrompt telnetPrompt;
    TestTelnetD testShell;
    AccessManagementServer ams;

    public AutoCheckTest(String arg0) {
        super(arg0);
    }

    public void setUp() throws Exception {
        // Fixture paths are relative, so the tests must run with the project root as the working
        // directory.
        Document nodeDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/node_test_data.xml"));
        Document telnetDataDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/telnet_test_data.xml"));
        Document typeListDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/type_list_test_data.xml"));
        Document checkListDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/check_list_test_data.xml"));

        Node node = new Node(nodeDocument);
        TypeList typeList = new TypeList(typeListDocument);
        TelnetData telnetData = new TelnetData(telnetDataDocument);
        // The telnet data receives the type dictionary for the node's device before it is used to
        // build the prompt.
        telnetData.setTypeDictionary(typeList.getTypeDictionary(node.getDeviceIdentifier()));
        CheckList checkList = new CheckList(checkListDocument);

        testShell = new TestTelnetD();
        testShell.start();

        // These properties are set before Server.main and the AccessManagementServer constructor
        // run, so anything that reads them at startup sees these values.
        System.getProperties().setProperty("ams.address", "127.0.0.1");
        System.getProperties().setProperty("ams.port", "6666");
        System.getProperties().setProperty("ams.managementPort", "5555");

        LoaderTest.getTestIpinfraDataStore(true);
        // Any exception from Server.main is swallowed, so setUp continues even when the server
        // fails to start.
        try {
            Server.main(new String[] { "conf/server.properties" });
        } catch (Exception e) {
        }
        ams = new AccessManagementServer(new String[] { "conf/test.ams.properties" });

        // Checks are picked by their index in the list getAutoCheck returns for the identifier, so
        // reordering the check list fixture changes which check each test uses; autoCheck3 uses an
        // identifier whose fourth field differs.
        autoCheck1 = (AutoCheckDefinition) checkList.getAutoCheck(
                new ConfigIdentifier(new DeviceIdentifier("PCAT", "PCAT", "Linux", ""), "I/F", "開通", "対向ノード未設定", "ether")).get(0);

        autoCheck2 = (AutoCheckDefinition) checkList.getAutoCheck(
                new ConfigIdentifier(new DeviceIdentifier("PCAT", "PCAT", "Linux", ""), "I/F", "開通", "対向ノード未設定", "ether")).get(1);

        autoCheck3 = (AutoCheckDefinition) checkList.getAutoCheck(new ConfigIdentifier(new DeviceIdentifier("PCAT", "PCAT", "Linux", ""), "I/F", "開通", "test", "ether")).get(0);

        autoCheck4 = (AutoCheckDefinition) checkList.getAutoCheck(
                new ConfigIdentifier(new DeviceIdentifier("PCAT", "PCAT", "Linux", ""), "I/F", "開通", "対向ノード未設定", "ether")).get(2);

        TestDataStore testDS = new TestDataStore();
        testDS.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/users_test_data.xml")));
        testDS.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/groups_test_data.xml")));

        IpinfraDataStoreImpl ds = new IpinfraDataStoreImpl(testDS);

        User user = new DocumentUser("hoge", ds);

        telnetPrompt = TemporaryTelnetPromptFactory.getInstance().create(node, node.getNodeProfile(ds, user), telnetData, user, "1");
        commandContext = new Context("", typeList.getTypeDictionary(checkList.getDeviceIdentifier()));
        // Login comes last, after the servers and the prompt exist; each test then runs on this
        // session.
        telnetPrompt.login();
    }

    public void tearDown() throws Exception {
        try {
            try {
                // An IOException from logout or close is only logged; the inner finally still
                // stops the access management server, and the outer finally closes the test shell.
                telnetPrompt.logout();
                telnetPrompt.close();
            } finally {
                if (ams != null) {
                    ams.stop();
                }
            }
        } catch (IOException e) {
            log.warn("logout failed", e);
        } finally {
            testShell.close();
        }
    }

    public void test1() throws Exception {
        // The two commands run in order through the same check on one session.
        commandContext.setText("cd test\n");
        assertEquals(true, autoCheck1.isValid(commandContext, telnetPrompt));
        commandContext.setText("cd ..\n");
        assertEquals(true, autoCheck1.isValid(commandContext, telnetPrompt));
    }

    public void test2() throws Exception {
        commandContext.setText("cd test\n");
        assertEquals(true, autoCheck2.isValid(commandContext, telnetPrompt));
        commandContext.setText("cd ..\n");
        assertEquals(true, autoCheck2.isValid(commandContext, telnetPrompt));
    }

    public void test3() throws Exception {
        commandContext.setText("cd test\n");
        assertEquals(true, autoCheck3.isValid(commandContext, telnetPrompt));
        commandContext.setText("cd ..\n");
        assertEquals(true, autoCheck3.isValid(commandContext, telnetPrompt));
    }

    public void test4() throws Exception {
        commandContext.setText("cd test\n");
        assertEquals(true, autoCheck4.isValid(commandContext, telnetPrompt));
        commandContext.setText("cd ..\n");
        assertEquals(true, autoCheck4.isValid(commandContext, telnetPrompt));
    }

    public void testInstanceOf() throws Exception {
        Object obj = null;
        // Checks the language rule that instanceof applied to null is false.
        assertEquals(false, obj instanceof Object);
    }
}
