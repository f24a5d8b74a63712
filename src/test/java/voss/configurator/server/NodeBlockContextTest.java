/*
 * Integration test that drives NodeBlockContext against locally started services. setUp sets the
 * access management properties, starts the main Server from conf/server.properties and creates an
 * AccessManagementServer; tearDown stops that server. test01 starts a test telnet daemon, loads
 * the test data store, waits two seconds, then selects the first node_block of an XML script and
 * sends exit through the context's prompt, which first logs in and passes the prohibited-node
 * check.
 */
package voss.configurator.server;

import java.io.File;
import java.rmi.RemoteException;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.accessmanagement.telnetproxy.AccessManagementServer;
import voss.configurator.document.DocumentUser;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.LoaderTest;
import voss.configurator.document.NodeBlock;
import voss.configurator.document.Script;
import voss.configurator.document.TestTelnetD;
import voss.configurator.document.telnet.NodeSessionManager;
import voss.configurator.rdb.SessionManager;
import voss.configurator.ui.lib.DialogInformation;
import voss.configurator.ui.lib.DialogResult;
import voss.configurator.ui.lib.DialogService;

public class NodeBlockContextTest extends TestCase {
  private AccessManagementServer server_;
  
  protected void setUp() throws Exception {
    System.getProperties().setProperty("ams.address", "127.0.0.1");
    System.getProperties().setProperty("ams.port", "6666");
    System.getProperties().setProperty("ams.managementPort", "5555");
    try {
      // Any exception from Server.main is ignored, so the test goes on regardless of that start.
      Server.main(new String[]{"conf/server.properties"});
    } catch (Exception e) {
      // ignore
    }
    server_ = new AccessManagementServer(new String[]{"conf/test.ams.properties"});
  }

  protected void tearDown() {
    server_.stop();
  }
  
  public void test01() throws Exception {
    NodeSessionManager.getInstance().setEnable(false);
    TestTelnetD telnetD = new TestTelnetD();
    telnetD.start();
    try {
      new LoaderTest(null);
      IpinfraDataStore dataStore = LoaderTest.getTestIpinfraDataStore(true);
      dataStore.load(new PrivilegedUser());
      {
        // Starting and joining this thread blocks the test for two seconds before the script is
        // parsed.
        WaitThread wt = new WaitThread();
        wt.start();
        wt.join();
      }
      Document document = DocumentBuilderFactory
        .newInstance().newDocumentBuilder()
        .parse(new File("test/voss/configurator/document/script2_test_data.xml"));
      // Uses the constructor without a TaskAgent, so the task id is unknown and prompts come from
      // the temporary factory.
      NodeBlockContext nodeBlockContext = new NodeBlockContext(
          dataStore, new TestDialogService(), new TestTelnetLogAppender(),
          SessionManager.getInstance().getSession(),
          new DocumentUser("hoge", dataStore));
      NodeList nlist = document.getElementsByTagName("node_block");
      nodeBlockContext.setCurrentNodeBlock(
          new NodeBlock(new Script(document, "1"), (Element) nlist.item(0)));
      // getPrompt opens and logs in the telnet session, and sendCommand then checks the prohibited
      // flag before sending.
      nodeBlockContext.getPrompt().sendCommand("exit");
    } finally {
      telnetD.close();
    }
  }
  
  /**
   * Answers a ProhibitedNodeDialog with a fixed button result and every other dialog with null.
   */
  private class TestDialogService implements DialogService {
    public DialogResult showDialog(DialogInformation dialog) {
      if (dialog instanceof ProhibitedNodeDialog) return new DialogResult("中断", "");
      return null;
    }
    public void closeDialog(DialogInformation dialog) throws RemoteException { /*ignore*/ }
  }
  
  /**
   * Discards all log output.
   */
  private class TestTelnetLogAppender implements TelnetLogAppender {
    public void addCommentLog(String log) { /*ignore*/ }
    public void add(String log) { /*ignore*/ }
  }
  
  private class WaitThread extends Thread {
    public void run() {
      try {
        sleep(2000);
      } catch (InterruptedException e) {
        fail("Wait用スレッドがこけた");
      }
    }
  }
}
