/*
 * Checks the log-search server end to end over RMI. setUp starts an IntegratedAAAServer stub that
 * reads a temporary user file, and builds a file-backed data store with one user and nodes r1 and
 * r2. It exports that store in a new RMI registry and points aaa.url and datastore.uri at both
 * before it creates LogSearcherServer. Tests write rows with SessionLog.saveOneLine, get a
 * searcher through the server's remote stub, and check index search, content reading, the view
 * audit line, unknown node names and refusal by AAA. tearDown restores the two properties,
 * unexports the remote objects and deletes each saved session's rows.
 */
package voss.configurator.logsearcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.w3c.dom.Document;

import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.document.Groups;
import voss.configurator.document.IpinfraDataStoreImpl;
import voss.configurator.document.Node;
import voss.configurator.document.Users;
import voss.configurator.document.datastore.FileDataStore;
import voss.configurator.document.remote.DataStoreManager;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.logsearcher.model.ContentLog;
import voss.configurator.logsearcher.model.SearchQuery;
import voss.configurator.logsearcher.model.SessionLog;
import voss.stub.aaa.IntegratedAAAServer;

/**
 * ログ検索サーバの検索をRMI経由で確かめる.
 * MariaDB (127.0.0.1:3306 root) と conf/schema.sql のテーブルが必要. AAAスタンドインとデータストアは自前で起動する.
 */
public class SearcherTest extends TestCase {
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/configurator?useUnicode=true&characterEncoding=UTF-8&useSSL=false";

    static {
        // Set when the class loads, before any test, so that SessionLog and the searcher use the
        // same database that tearDown cleans through URL.
        System.setProperty("logsearcher.jdbc.url", URL);
        System.setProperty("logsearcher.DB.user", "root");
        System.setProperty("logsearcher.DB.password", "");
    }

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * The nanoTime suffix gives each test instance its own user name, so rows left by other runs
     * do not pass the user filter.
     */
    private final String user = "searcher" + System.nanoTime();
    /**
     * Every session id written by save() is kept here, so tearDown deletes just those rows.
     */
    private final List<String> sessionIds = new ArrayList<String>();
    private File userFile;
    private IntegratedAAAServer aaa;
    private Registry registry;
    private IpinfraDataStoreImpl dataStore;
    private LogSearcherServer server;

    /**
     * setUp overwrites these properties and records their earlier values in saved; tearDown
     * restores each one, or clears it if it was unset.
     */
    private static final String[] KEYS = { "aaa.url", "datastore.uri" };
    private final String[] saved = new String[KEYS.length];

    protected void setUp() throws Exception {
        for (int i = 0; i < KEYS.length; i++) {
            saved[i] = System.getProperty(KEYS[i]);
        }
        userFile = File.createTempFile("aaa", ".txt");
        // Each line gives an address, a user name and a display name; the address is the one the
        // test calls from, so AAA treats this user as logged in.
        writeUserFile("127.0.0.1 " + user + " 検索者\n");
        aaa = new IntegratedAAAServer(0, userFile);
        aaa.start();
        System.setProperty("aaa.url", "http://127.0.0.1:" + aaa.getPort() + "/");

        File storeFile = File.createTempFile("store", ".dat");
        // createTempFile only reserves a unique name; deleting it lets FileDataStore start with no
        // file, and deleteOnExit removes whatever it writes.
        storeFile.delete();
        storeFile.deleteOnExit();
        dataStore = new IpinfraDataStoreImpl(FileDataStore.newInstance(storeFile));
        dataStore.add(new Users(xml("<users><user name='" + user + "'><group>administrators</group></user></users>")));
        dataStore.add(new Groups(xml("<groups/>")));
        dataStore.add(new Node(xml(node("r1"))));
        dataStore.add(new Node(xml(node("r2"))));
        // The registry is created on a port that freePort() found free a moment earlier.
        int port = freePort();
        registry = LocateRegistry.createRegistry(port);
        registry.rebind("dataStore", dataStore);
        System.setProperty("datastore.uri", "rmi://127.0.0.1:" + port + "/dataStore");
        // Called after datastore.uri is set, so the manager is obtained with the property already
        // pointing at this registry's store.
        DataStoreManager.getInstance(true);
        server = new LogSearcherServer();
    }

    protected void tearDown() throws Exception {
        for (int i = 0; i < KEYS.length; i++) {
            if (saved[i] == null) {
                System.clearProperty(KEYS[i]);
            } else {
                System.setProperty(KEYS[i], saved[i]);
            }
        }
        // Passing true unexports each object even if calls are still running, so the next setUp
        // can export new ones.
        UnicastRemoteObject.unexportObject(server, true);
        UnicastRemoteObject.unexportObject(dataStore, true);
        UnicastRemoteObject.unexportObject(registry, true);
        aaa.stop();
        userFile.delete();
        // saveOneLine writes to the real table, so the rows are deleted here by session id.
        Connection c = DriverManager.getConnection(URL, "root", "");
        PreparedStatement del = c.prepareStatement("DELETE FROM AMS_COMMUNICATION_LOG WHERE SESSION_ID=?");
        for (String id : sessionIds) {
            del.setString(1, id);
            del.executeUpdate();
        }
        c.close();
    }

    /**
     * 日時・ユーザ・ノードで索引を検索し、セッションの内容を読み、閲覧を監査ログへ書く.
     */
    public void testSearchViewAndContent() throws Exception {
        // Only s1 fits every filter: the next session is on r2, the one after belongs to another
        // user, and the last is at 12:00, outside the 09:00–11:00 window.
        String s1 = save(user, "r1", "2001/02/03 10:00:00", "connect", "", "receive", "r1>show clock", "disconnect", "");
        save(user, "r2", "2001/02/03 10:05:00", "connect", "");
        save("other" + user, "r1", "2001/02/03 10:10:00", "connect", "");
        save(user, "r1", "2001/02/03 12:00:00", "connect", "");

        ISearcher searcher = createSearcher();
        SearchQuery query = new SearchQuery();
        query.setStartDate(format.parse("2001/02/03 09:00:00"));
        query.setEndDate(format.parse("2001/02/03 11:00:00"));
        query.setUserName(user);
        query.setUserInputNodeString("r1");
        List<SessionLog> index = searcher.searchLogForIndex(query);
        assertEquals(1, index.size());
        SessionLog found = index.get(0);
        assertEquals(s1, found.getSessionId());
        assertEquals("r1", found.getNodeName());
        // "telnet" is the user type that save() writes on every row.
        assertEquals("telnet", found.getUserType());
        assertEquals(format.parse("2001/02/03 10:00:00"), found.getUpdateTime());

        // All three rows of s1 come back in the order save() wrote them: connect, the receive
        // line, disconnect.
        List<ContentLog> lines = searcher.searchContentLogs(s1, "r1");
        assertEquals(3, lines.size());
        assertEquals("connect", lines.get(0).getDirection());
        assertEquals("r1>show clock", lines.get(1).getContent());
        assertEquals("disconnect", lines.get(2).getDirection());

        StringWriter audit = new StringWriter();
        // A message-only layout lets the audit line be compared as plain text; the finally block
        // removes the appender so later tests do not write into this writer.
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), audit);
        Logger.getLogger("LogSearcher").addAppender(appender);
        try {
            searcher.writeViewLog(found);
        } finally {
            Logger.getLogger("LogSearcher").removeAppender(appender);
        }
        assertEquals("127.0.0.1," + user + ",view," + s1 + ",r1,2001/02/03 10:00:00," + user,
                audit.toString().trim());
    }

    /**
     * 解決できないノード名はエラーとなる.
     */
    public void testUnknownNode() throws Exception {
        SearchQuery query = new SearchQuery();
        query.setStartDate(format.parse("2001/02/03 09:00:00"));
        query.setEndDate(format.parse("2001/02/03 11:00:00"));
        // Only the time window and node are set; "nosuch" matches neither r1 nor r2 in the data
        // store.
        query.setUserInputNodeString("nosuch");
        try {
            createSearcher().searchLogForIndex(query);
            fail();
        } catch (NotFoundRecordException e) {
            // The message is the fixed text saying the node name could not be resolved.
            assertEquals("ノード名が解決出来ませんでした。", e.getMessage());
        }
    }

    /**
     * AAAにログインしていないアドレスにはサーチャーを作らない.
     */
    public void testNotLoggedIn() throws Exception {
        writeUserFile("127.0.0.9 " + user + "\n");
        try {
            createSearcher();
            fail();
        } catch (IntegratedAAAException e) {
            assertEquals("unauthorized", e.getMessage());
        }
    }

    private ISearcher createSearcher() throws Exception {
        // Calling through the exported stub makes createSearcher a real RMI call, so the server
        // sees the caller as a loopback client.
        return ((ILogSearcherServer) RemoteObject.toStub(server)).createSearcher();
    }

    /**
     * The varargs alternate direction and content, and each pair becomes its own row sharing one
     * session id and time. For example, six strings give three rows, as s1 does.
     */
    private String save(String userName, String nodeName, String time, String... lines) throws Exception {
        String sessionId = UUID.randomUUID().toString();
        sessionIds.add(sessionId);
        for (int i = 0; i < lines.length; i += 2) {
            SessionLog log = new SessionLog();
            // The stored address differs from the caller's, which lets the audit test show that
            // the view line records the caller.
            log.setUserIpAddress("127.0.0.2");
            log.setUserName(userName);
            log.setNodeName(nodeName);
            log.setTaskId("");
            log.setSessionId(sessionId);
            log.setUserType("telnet");
            log.setUpdateTime(format.parse(time));
            ContentLog content = new ContentLog();
            content.setDirection(lines[i]);
            content.setContent(lines[i + 1]);
            List<ContentLog> contents = new ArrayList<ContentLog>();
            contents.add(content);
            log.setContentLogs(contents);
            log.saveOneLine();
        }
        return sessionId;
    }

    private void writeUserFile(String text) throws Exception {
        FileOutputStream out = new FileOutputStream(userFile);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String node(String name) {
        return "<node name='" + name + "'><vender_name>v</vender_name><device_name>d</device_name>"
                + "<os_name>o</os_name><os_version>1</os_version></node>";
    }

    private static Document xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    /**
     * Binds port 0 to learn a free port, then closes the socket so the registry can bind it.
     */
    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
