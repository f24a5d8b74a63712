/*
 * Integration tests that run a node confirmation against a local test telnet daemon. Each test
 * sets the access-management address and ports as system properties, loads the test data store,
 * starts the configurator server and an access-management server, switches node session management
 * off and starts a TestTelnetD. It then parses XML fixtures into a NodeConfirm, Node, TypeList and
 * TelnetData, copies the node's type dictionary into the telnet data, and asserts that confirming
 * the node as user hoge succeeds. The tests differ only in fixtures, the data-store flag, a
 * start-up delay and daemon options.
 */
package voss.configurator.document;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;

import voss.configurator.aaa.User;
import voss.configurator.accessmanagement.telnetproxy.AccessManagementServer;
import voss.configurator.document.telnet.NodeSessionManager;
import voss.configurator.document.telnet.TelnetData;
import voss.configurator.document.telnet.TemporaryTelnetPromptFactory;
import voss.configurator.server.Server;

public class NodeConfirmTest extends TestCase {

  public NodeConfirmTest(String arg0) {
    super(arg0);
  }
  
  protected void setUp() throws Exception {
  }

  protected void tearDown() {
  }
  
  /**
   * ログイン成功パターン。
   * @throws Exception
   */
  public void test01() throws Exception {
    // Loopback address and fixed ports, the same in every test; they are set before the servers
    // below are created.
    String amsAddress  = "127.0.0.1";
    String amsPort = "6666";
    String managementPort = "5555";    
    // System properties are JVM-wide, so values set here stay in place for later tests in the same
    // run.
    System.getProperties().setProperty("ams.address", amsAddress);
    System.getProperties().setProperty("ams.port", amsPort);
    System.getProperties().setProperty("ams.managementPort", managementPort);

    // Loads the test data store with the flag true; its return value is not kept.
    LoaderTest.getTestIpinfraDataStore(true);
    try {
      // Any exception from starting the server is caught and ignored, so a failed start does not
      // end the test and the later steps still run.
      voss.configurator.server.Server.main(new String[]{"conf/server.properties"});
    } catch (Exception ftbin) {
    } 
    
    // Created before the outer try, so the outer finally stops it whenever construction has
    // succeeded.
    AccessManagementServer ams = new AccessManagementServer(new String[] {"conf/test.ams.properties"});
    try {
      // Session management is switched off before any connection is opened in this test.
      NodeSessionManager.getInstance().setEnable(false);
    
      // The daemon is set up with CRLF line endings, a banner, the prompt string as given, and no
      // login step, and is started before any fixture is parsed.
      TestTelnetD telnetD = new TestTelnetD();
      telnetD.setLineSeparator("\r\n");
      telnetD.setLogo("Windows");
      telnetD.setPrompt("##PATH##>");
      telnetD.setLogin(false);
      telnetD.start();
      
      try {
        // Fixture paths are relative, so the tests must run with the project root as the working
        // directory.
        Document nodeConfirmDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/node_confirm2_test_data.xml"));
        Document nodeDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/node2_test_data.xml"));
        Document telnetDataDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/telnet2_test_data.xml"));
        Document typeListDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/type_list_test_data.xml"));
        // Users and groups go into a TestDataStore that backs the IpinfraDataStoreImpl used below.
        voss.configurator.document.TestDataStore testDS = new voss.configurator.document.TestDataStore();
        testDS.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/users_test_data.xml")));
        testDS.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/groups_test_data.xml")));
  
        Node node = new Node(nodeDocument);
        TypeList typeList = new TypeList(typeListDocument);
        TelnetData telnetData = new TelnetData(telnetDataDocument);
        // The dictionary is picked by the node's device identifier and set on the telnet data
        // before confirm is called.
        Map dictionary = typeList.getTypeDictionary(node.getDeviceIdentifier());
        telnetData.setTypeDictionary(dictionary);      
  
        NodeConfirm nodeConfirm = new NodeConfirm(nodeConfirmDocument);
        // The same ds serves both the DocumentUser and getNodeProfile, so the profile is resolved
        // against the same users and groups.
        IpinfraDataStoreImpl ds = new IpinfraDataStoreImpl(testDS);
        User user = new DocumentUser("hoge", ds);
        // confirm receives the node, its profile for this user, the telnet data, the user, a label
        // and the shared prompt factory; only isSuccess of its result is checked.
        assertEquals(true, nodeConfirm.confirm(node, node.getNodeProfile(ds, user), telnetData, user, "test1", TemporaryTelnetPromptFactory.getInstance()).isSuccess());
      }
      finally {
        // The inner finally closes the daemon before the outer one stops the access-management
        // server, even when parsing or the assertion fails.
        telnetD.close();
      }    
    }
    finally {
      ams.stop();
    }
  }

  
  /**
   * Same setup and assertion as test01; only the node fixture and the label test2 differ.
   */
  public void test02() throws Exception {
    String amsAddress  = "127.0.0.1";
    String amsPort = "6666";
    String managementPort = "5555";    
    System.getProperties().setProperty("ams.address", amsAddress);
    System.getProperties().setProperty("ams.port", amsPort);
    System.getProperties().setProperty("ams.managementPort", managementPort);

    // The flag true matches test01; only test03 passes false.
    LoaderTest.getTestIpinfraDataStore(true);
    try {
      voss.configurator.server.Server.main(new String[]{"conf/server.properties"});
    } catch (Exception ftbin) {
    } 
    
    AccessManagementServer ams = new AccessManagementServer(new String[] {"conf/test.ams.properties"});
    try {
      NodeSessionManager.getInstance().setEnable(false);
    
      TestTelnetD telnetD = new TestTelnetD();
      telnetD.setLineSeparator("\r\n");
      telnetD.setLogo("Windows");
      telnetD.setPrompt("##PATH##>");
      telnetD.setLogin(false);
      telnetD.start();
      
      try {
        Document nodeConfirmDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/node_confirm2_test_data.xml"));
        Document nodeDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/node_test_setallowuser2_data.xml")); //AllowUserを設定したノード
        Document telnetDataDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/telnet2_test_data.xml"));
        Document typeListDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/type_list_test_data.xml"));
        voss.configurator.document.TestDataStore testDS = new voss.configurator.document.TestDataStore();
        testDS.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/users_test_data.xml")));
        testDS.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/groups_test_data.xml")));
  
        Node node = new Node(nodeDocument);
        TypeList typeList = new TypeList(typeListDocument);
        TelnetData telnetData = new TelnetData(telnetDataDocument);      
        Map dictionary = typeList.getTypeDictionary(node.getDeviceIdentifier());
        telnetData.setTypeDictionary(dictionary);      
  
        NodeConfirm nodeConfirm = new NodeConfirm(nodeConfirmDocument);
        IpinfraDataStoreImpl ds = new IpinfraDataStoreImpl(testDS);
        User user = new DocumentUser("hoge", ds);
        assertEquals(true, nodeConfirm.confirm(node, node.getNodeProfile(ds, user), telnetData, user, "test2", TemporaryTelnetPromptFactory.getInstance()).isSuccess());
      }
      finally {
        telnetD.close();
      }    
    }
    finally {
      ams.stop();
    }
  }

  
  /**
   * Same flow as test01, but the data store is loaded with false, the node fixture is
   * node_test_notallowuser2_data.xml, and the daemon starts after a pause; success is still
   * expected.
   */
  public void test03() throws Exception {
    String amsAddress  = "127.0.0.1";
    String amsPort = "6666";
    String managementPort = "5555";    
    System.getProperties().setProperty("ams.address", amsAddress);
    System.getProperties().setProperty("ams.port", amsPort);
    System.getProperties().setProperty("ams.managementPort", managementPort);

    // false here is the only data-store difference from the other tests.
    LoaderTest.getTestIpinfraDataStore(false);
    try {
      voss.configurator.server.Server.main(new String[]{"conf/server.properties"});
    } catch (Exception ftbin) {
    } 
    
    AccessManagementServer ams = new AccessManagementServer(new String[] {"conf/test.ams.properties"});
    try {
      NodeSessionManager.getInstance().setEnable(false);
      
      //２秒待ってからtelnetサーバを起動する。
      WaitThread wt = new WaitThread();
      // join blocks this thread until the wait thread has finished its sleep, so the daemon starts
      // only after the pause.
      wt.start();
      wt.join();
    
      TestTelnetD telnetD = new TestTelnetD();
      telnetD.setLineSeparator("\r\n");
      telnetD.setLogo("Windows");
      telnetD.setPrompt("##PATH##>");
      telnetD.setLogin(false);
      telnetD.start();
      
      try {
        Document nodeConfirmDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/node_confirm2_test_data.xml"));
        Document nodeDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/node_test_notallowuser2_data.xml"));
        Document telnetDataDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/telnet2_test_data.xml"));
        Document typeListDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/type_list_test_data.xml"));
        voss.configurator.document.TestDataStore testDS = new voss.configurator.document.TestDataStore();
        testDS.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/users_test_data.xml")));
        testDS.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/groups_test_data.xml")));
  
        Node node = new Node(nodeDocument);
        TypeList typeList = new TypeList(typeListDocument);
        TelnetData telnetData = new TelnetData(telnetDataDocument);      
        Map dictionary = typeList.getTypeDictionary(node.getDeviceIdentifier());
        telnetData.setTypeDictionary(dictionary);      
  
        NodeConfirm nodeConfirm = new NodeConfirm(nodeConfirmDocument);
        IpinfraDataStoreImpl ds = new IpinfraDataStoreImpl(testDS);
        User user = new DocumentUser("hoge", ds);
        // Label test3 is passed to confirm; the assertion is the same as in the other tests.
        assertEquals(true, nodeConfirm.confirm(node, node.getNodeProfile(ds, user), telnetData, user, "test3", TemporaryTelnetPromptFactory.getInstance()).isSuccess());
      }
      finally {
        telnetD.close();
      }    
    }
    finally {
      ams.stop();
    }
  }
  
  
  /**
   * ログイン時のCaseが異なるパターン。
   * @throws Exception
   */
  public void testContainsCase() throws Exception {
    String amsAddress  = "127.0.0.1";
    String amsPort = "6666";
    String managementPort = "5555";    
    System.getProperties().setProperty("ams.address", amsAddress);
    System.getProperties().setProperty("ams.port", amsPort);
    System.getProperties().setProperty("ams.managementPort", managementPort);

    LoaderTest.getTestIpinfraDataStore(true);
    try {
      voss.configurator.server.Server.main(new String[]{"conf/server.properties"});
    } catch (Exception ftbin) {
    } 
    
    AccessManagementServer ams = new AccessManagementServer(new String[] {"conf/test.ams.properties"});
    try {
      NodeSessionManager.getInstance().setEnable(false);
    
      TestTelnetD telnetD = new TestTelnetD();
      telnetD.setLineSeparator("\r\n");
      telnetD.setLogo("Windows");
      telnetD.setPrompt("##PATH##>");
      telnetD.setLogin(false);
      // Only this test turns on exit confirmation, and only this test uses the telnet2c fixture
      // below.
      telnetD.setExitConfirmation(true);
      telnetD.start();
      
      try {
        Document nodeConfirmDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/node_confirm2_test_data.xml"));
        Document nodeDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/node2_test_data.xml"));
        // The telnet fixture is the one input that differs from test01 apart from the
        // exit-confirmation setting.
        Document telnetDataDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/telnet2c_test_data.xml"));
        Document typeListDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/type_list_test_data.xml"));
        voss.configurator.document.TestDataStore testDS = new voss.configurator.document.TestDataStore();
        testDS.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/users_test_data.xml")));
        testDS.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("test/voss/configurator/document/groups_test_data.xml")));
  
        Node node = new Node(nodeDocument);
        TypeList typeList = new TypeList(typeListDocument);
        TelnetData telnetData = new TelnetData(telnetDataDocument);
        Map dictionary = typeList.getTypeDictionary(node.getDeviceIdentifier());
        telnetData.setTypeDictionary(dictionary);      
  
        NodeConfirm nodeConfirm = new NodeConfirm(nodeConfirmDocument);
        IpinfraDataStoreImpl ds = new IpinfraDataStoreImpl(testDS);
        User user = new DocumentUser("hoge", ds);
        // Reuses the label test1, the same one test01 passes.
        assertEquals(true, nodeConfirm.confirm(node, node.getNodeProfile(ds, user), telnetData, user, "test1", TemporaryTelnetPromptFactory.getInstance()).isSuccess());
      }
      finally {
        telnetD.close();
      }    
    }
    finally {
      ams.stop();
    }
  }

  
  /**
   * Helper thread that only sleeps for 2000 ms; test03 starts it and joins it to delay the daemon.
   */
  private class WaitThread extends Thread {
    public void run() {
      try {
        sleep(2000);
      }
      catch (InterruptedException e) {
        // An interruption during the sleep calls fail on this helper thread, not on the thread
        // running the test.
        fail("Wait用スレッドがこけた");
      }
    }
  }
}
