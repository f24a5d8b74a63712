/*
 * Starts a server, an access management server and a test telnet daemon, then finds "localNode"
 * through NodeDictionary and connects to it. It then checks NodeSessionManager's availability
 * accounting against that node's maxSession. The telnet daemon and the access management server
 * are stopped in nested finally blocks, so a failed assertion still stops them.
 */
package voss.configurator.accessmanagement;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.telnetproxy.AccessManagementServer;
import voss.configurator.document.LoaderTest;
import voss.configurator.document.Node;
import voss.configurator.document.TestTelnetD;
import voss.configurator.document.telnet.IpConnectMethod;
import voss.configurator.document.telnet.MultiConnector;
import voss.configurator.document.telnet.NodeSessionManager;
import voss.configurator.server.Server;

/**
 * 
 * データストアのノードから検索できることを保障する。<br>
 * nodeNameからノードを取得<br>
 * 
 * <br>
 * 【シナリオ】<br>
 * 接続先ノードから情報を取り出す<br>
 * nodenameの入力<br>
 * nodenameと一致するノードの存在確認<br>
 * 
 */
public class NodeDictionaryTest extends TestCase {
	private static Log log_ = LogFactory.getLog(NodeDictionaryTest.class);
	public void test01() throws Exception {
	    System.getProperties().setProperty("ams.address", "127.0.0.1");
	    System.getProperties().setProperty("ams.port", "6666");
	    System.getProperties().setProperty("ams.managementPort", "5555");

	    LoaderTest.getTestIpinfraDataStore(true);
        String[] argv = new String[1];
        argv[0] = "conf/server.properties";
        try {
            // Exceptions from Server.main are swallowed, so the test goes on even if that startup
            // fails.
            Server.main(argv);
        } catch (Exception e) {
        }

	    argv = new String[1];
	    argv[0] = "conf/test.ams.properties";
        AccessManagementServer ams = new AccessManagementServer(argv);
        try {
    	    NodeSessionManager.getInstance().setEnable(true);
            TestTelnetD telnetD = new TestTelnetD();
            try {
                telnetD.start();
        	    
        	    System.setProperty("datastore.file", "tmp/testcaseuse_ds.dat");
        		NodeDictionary nodeDictionary = NodeDictionary.getInstance();
        		// localnodeから接続情報を取り出す。
        		Node node = nodeDictionary.findNode("localNode");
        		
        		// ノードからmaxsession情報を取得し、セッション中作成と削除を確認
        		MultiConnector connector = new MultiConnector(node);
        		// The checks below expect this connect to count as one session in
        		// NodeSessionManager.
        		connector.connect();
        		
        		assertEquals("localNode",node.getName());
        		
        		//　3. maxSessionの確認
        		if (((IpConnectMethod)connector.getUsedConnectMethod()).getMaxSession()!=null && ((IpConnectMethod)connector.getUsedConnectMethod()).getMaxSession().intValue()==1) {
        			assertFalse(NodeSessionManager.getInstance().isAvailable(connector.getUsedConnectMethod()));
        		} else {
                    assertTrue(NodeSessionManager.getInstance().isAvailable(connector.getUsedConnectMethod()));
                }
        		
                
            	// Example: with maxSession 3, the loop adds 2 sessions, making 3 with the connect,
            	// so the method is unavailable; removing one makes it available again.
            	if (((IpConnectMethod)connector.getUsedConnectMethod()).getMaxSession()!=null) {
            		// maxSession-1分のsessionを作成
            		for (int i=0;i<((IpConnectMethod)connector.getUsedConnectMethod()).getMaxSession().intValue()-1;i++) {
            			log_.debug("i:" + i);
            			NodeSessionManager.getInstance().addNodeConnection(connector.getUsedConnectMethod());
            		}
            		assertFalse(NodeSessionManager.getInstance().isAvailable(connector.getUsedConnectMethod()));
            		// A second query must give the same answer, showing that isAvailable does not
            		// change the count.
            		assertFalse(NodeSessionManager.getInstance().isAvailable(connector.getUsedConnectMethod()));
            		// 一つきる。
            		NodeSessionManager.getInstance().removeNodeConnection(connector.getUsedConnectMethod());
            		assertTrue(NodeSessionManager.getInstance().isAvailable(connector.getUsedConnectMethod()));
            	}
            } finally {
                telnetD.close();
            }
        } finally {
            ams.stop();
        }
		
	}
}
