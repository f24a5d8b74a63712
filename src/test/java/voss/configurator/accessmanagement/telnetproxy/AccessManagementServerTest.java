package voss.configurator.accessmanagement.telnetproxy;

import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;

import voss.configurator.document.Groups;
import voss.configurator.document.IpinfraDataStoreImpl;
import voss.configurator.document.IpinfraDocumentFactory;
import voss.configurator.document.Node;
import voss.configurator.document.Users;
import voss.configurator.document.datastore.FileDataStore;
import voss.configurator.document.remote.DataStoreManager;
import voss.stub.aaa.IntegratedAAAServer;
import voss.stub.device.TelnetDevice;

/**
 * アクセス管理プロキシへtelnetで接続し、ログインと各コマンドの応答を確かめる.
 * プロキシ、データストア(RMI)、AAAスタンドインはテスト内で空きポートに起動する.
 */
public class AccessManagementServerTest extends TestCase {
    /**
     * Milliseconds; this is both the socket read timeout and the deadline inside expect, so a
     * missing reply fails the test after ten seconds instead of blocking it.
     */
    private static final int TIMEOUT = 10000;

    /** プロキシは止める手段がないので、JVMにつき1つ起動する. */
    private static int amsPort;
    /**
     * The proxy's notify.port, where testConfiguratorConnectRelay opens the management connection
     * that receives disconnect notices.
     */
    private static int notifyPort;

    private File userFile;
    private IntegratedAAAServer aaa;
    private Registry registry;
    private IpinfraDataStoreImpl dataStore;
    private TelnetDevice device;

    private static final String[] KEYS = { "aaa.url", "configurator.ips", "datastore.uri" };
    /**
     * Values of KEYS as found before setUp, by index; null means the property was unset, and
     * tearDown then clears it rather than setting it.
     */
    private final String[] saved = new String[KEYS.length];

    protected void setUp() throws Exception {
        for (int i = 0; i < KEYS.length; i++) {
            saved[i] = System.getProperty(KEYS[i]);
        }
        userFile = File.createTempFile("aaa", ".txt");
        FileOutputStream out = new FileOutputStream(userFile);
        out.write("127.0.0.2 admin 管理者\n".getBytes("UTF-8"));
        out.close();
        aaa = new IntegratedAAAServer(0, userFile);
        aaa.start();
        System.setProperty("aaa.url", "http://127.0.0.1:" + aaa.getPort() + "/");
        System.setProperty("configurator.ips", "127.0.0.1");

        File storeFile = File.createTempFile("store", ".dat");
        // Only the unique name of the temp file is used; the file itself is removed at once, and
        // deleteOnExit covers whatever the store later writes there.
        storeFile.delete();
        storeFile.deleteOnExit();
        dataStore = new IpinfraDataStoreImpl(FileDataStore.newInstance(storeFile));
        // admin belongs to administrators and op to operators; testEnableExit relies on this,
        // since only admin may enter enable mode.
        dataStore.add(new Users(xml("<users><user name='admin'><group>administrators</group></user>"
                + "<user name='op'><group>operators</group></user></users>")));
        dataStore.add(new Groups(xml("<groups><group name='operators'/></groups>")));
        // r1 has no address and is used only as a lock target.
        dataStore.add(new Node(xml("<node name='r1'><vender_name>v</vender_name><device_name>d</device_name>"
                + "<os_name>o</os_name><os_version>1</os_version></node>")));
        // The device must be running before r2 is added, because r2's ip_address port attribute is
        // taken from device.getPort().
        device = new TelnetDevice(freePort());
        device.start();
        dataStore.add(new Node(xml("<node name='r2'><vender_name>Stub</vender_name><device_name>TelnetDevice</device_name>"
                + "<os_name>StubOS</os_name><os_version>1.0</os_version>"
                + "<ip_address port='" + device.getPort() + "'>127.0.0.1</ip_address></node>")));
        // The sample files are read relative to the working directory, so the test must run from
        // the project root.
        for (String sample : new String[] { "01_type_list.xml", "06_telnet_data.xml" }) {
            dataStore.add(IpinfraDocumentFactory.create(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("data/sample/" + sample)), dataStore));
        }
        int port = freePort();
        registry = LocateRegistry.createRegistry(port);
        registry.rebind("dataStore", dataStore);
        // The URI names the registry port and the binding "dataStore" from the line above.
        System.setProperty("datastore.uri", "rmi://127.0.0.1:" + port + "/dataStore");
        // Called only after datastore.uri points at this test's registry.
        DataStoreManager.getInstance(true);
        // Only the first call starts a proxy; later setUps reuse it.
        startServer();
    }

    protected void tearDown() throws Exception {
        for (int i = 0; i < KEYS.length; i++) {
            if (saved[i] == null) {
                System.clearProperty(KEYS[i]);
            } else {
                System.setProperty(KEYS[i], saved[i]);
            }
        }
        device.close();
        // The true flag forces unexport even if calls are still running, which frees the registry
        // port for the next test's new registry.
        UnicastRemoteObject.unexportObject(dataStore, true);
        UnicastRemoteObject.unexportObject(registry, true);
        aaa.stop();
        userFile.delete();
    }

    /**
     * amsPort still 0 means no proxy has been started in this JVM; synchronized keeps two callers
     * from starting two proxies.
     */
    private static synchronized void startServer() throws Exception {
        if (amsPort != 0) {
            return;
        }
        amsPort = freePort();
        notifyPort = freePort();
        File props = File.createTempFile("ams", ".properties");
        props.deleteOnExit();
        FileOutputStream out = new FileOutputStream(props);
        out.write(("ams.port=" + amsPort + "\nnotify.port=" + notifyPort + "\n").getBytes("ISO-8859-1"));
        out.close();
        // The proxy reads its ports from the properties file whose path is passed as its only
        // argument.
        AccessManagementServer server = new AccessManagementServer(new String[] { props.getPath() });
        server.start();
        // Waits for the proxy to accept connections by polling up to 50 times at 100 ms, about
        // five seconds; if it never does, the method returns anyway and the first Client fails to
        // connect.
        for (int i = 0; i < 50; i++) {
            try {
                new Socket("127.0.0.1", amsPort).close();
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    /**
     * コンフィグレータのアドレスからは名前だけでログインし、quitで切断される.
     */
    public void testConfiguratorLoginAndQuit() throws Exception {
        Client c = new Client("127.0.0.1");
        try {
            c.expect("login:");
            c.send("op");
            c.expect("Using username op");
            c.expect("op@telnet>");
            c.send("quit");
            // waitClosed returns only at end of stream; if the proxy keeps the connection open,
            // the read timeout throws instead.
            assertTrue(c.waitClosed());
        } finally {
            c.close();
        }
    }

    /**
     * AAAが知っている外部ユーザはそのユーザ名で、知らないアドレスは何も言わずに切断される.
     */
    public void testOutsideLogin() throws Exception {
        Client c = new Client("127.0.0.2");
        try {
            c.expect("Using username admin");
            c.expect("admin@telnet>");
        } finally {
            c.close();
        }
        Client unknown = new Client("127.0.0.3");
        try {
            assertTrue(unknown.waitClosed());
            // text() holds everything received, so this proves that no prompt was sent before the
            // disconnect.
            assertFalse(unknown.text().contains("@telnet"));
        } finally {
            unknown.close();
        }
    }

    /**
     * lock, show lock, 他セッションからのlock, unlock.
     */
    public void testLockShowLockUnlock() throws Exception {
        Client a = login("op");
        Client b = login("admin");
        try {
            a.send("lock r1");
            a.expect("op@telnet>");
            a.send("show lock");
            // Exact column spacing of the show lock listing: node name, then the locking user.
            a.expect("r1    op");
            b.send("lock r1");
            b.expect("Already locked");
            b.send("unlock r1");
            // admin is not in enable mode here, so it cannot remove op's lock; testEnableExit
            // shows the enabled case.
            b.expect("Unlock failed.");
            a.send("lock nosuch");
            a.expect("Node not found.");
            a.send("unlock r1");
            a.expect("Unlock succeeded.");
            a.send("show lock");
            a.expect("No locked nodes are available.");
            a.send("lock");
            a.expect("Argument missing");
        } finally {
            a.close();
            b.close();
        }
    }

    /**
     * enable/exit は管理者だけ. enable中のunlockは他人のロックも外せる.
     */
    public void testEnableExit() throws Exception {
        Client op = login("op");
        Client admin = login("admin");
        try {
            op.send("enable");
            // For a non-administrator, enable is reported as an unknown command, not as a denied
            // one.
            op.expect("Unknown command.");
            op.send("lock r1");
            op.expect("op@telnet>");
            admin.send("exit");
            admin.expect("Invalid command in current mode.");
            admin.send("enable");
            // The '#' prompt marks enable mode and '>' marks normal mode.
            admin.expect("admin@telnet#");
            admin.send("unlock r1");
            admin.expect("Unlock succeeded.");
            admin.send("exit");
            admin.expect("admin@telnet>");
        } finally {
            op.close();
            admin.close();
        }
    }

    /**
     * connect の引数の誤りとノードが無い場合.
     */
    public void testConnectErrors() throws Exception {
        Client c = login("op");
        try {
            c.send("connect");
            c.expect("Argument missing");
            c.send("telnet r1 1 2");
            c.expect("Too many arguments");
            c.send("connect nosuch");
            c.expect("Node not found.");
        } finally {
            c.close();
        }
    }

    /**
     * コンフィグレータはノードへ中継され、ノードが切断すると管理接続へ切断が通知されて、
     * enableでない最上位のプロンプトへ戻る.
     */
    public void testConfiguratorConnectRelay() throws Exception {
        Client c = login("admin");
        Socket management = null;
        try {
            c.send("connect r2");
            // No management connection exists yet, so the proxy refuses the relay and reports the
            // failed disconnect notification.
            c.expect("Error detected in Notification function of disconnection.");
            management = new Socket("127.0.0.1", notifyPort);
            management.setSoTimeout(TIMEOUT);
            // The pause gives the proxy time to accept the management connection before the next
            // connect.
            Thread.sleep(500);
            c.send("enable");
            c.expect("admin@telnet#");
            // The second argument, task1, comes back in the disconnect notice.
            c.send("connect r2 task1");
            c.expect("Node connected.");
            c.expect("login: ");
            c.send("root");
            c.expect("Password: ");
            c.send("hogehoge");
            c.expect("hage>");
            c.send("show version");
            c.expect("hage>");
            // exit ends the device session; the proxy then sends "disconnect r2 task1" on the
            // management connection and returns to its own prompt only after the "ok" reply, at
            // '>' with enable mode dropped.
            c.send("exit");
            BufferedReader in = new BufferedReader(new InputStreamReader(management.getInputStream()));
            assertEquals("disconnect r2 task1", in.readLine());
            new PrintWriter(management.getOutputStream(), true).println("ok");
            c.expect("admin@telnet>");
        } finally {
            c.close();
            if (management != null) {
                management.close();
            }
        }
    }

    /**
     * 外部ユーザの中継中にノードが切断すると、次の打鍵を待たずにプロンプトへ戻り、打鍵は失われない.
     */
    public void testOutsideRelayNodeDisconnect() throws Exception {
        // r3 carries the telnet credentials, so the proxy logs in by itself and the client sees
        // the device prompt with no login exchange.
        dataStore.add(new Node(xml("<node name='r3'><vender_name>Stub</vender_name><device_name>TelnetDevice</device_name>"
                + "<os_name>StubOS</os_name><os_version>1.0</os_version><ip_address port='" + device.getPort()
                + "'>127.0.0.1</ip_address><telnet_user_name>root</telnet_user_name><telnet_password>hogehoge</telnet_password></node>")));
        Client c = new Client("127.0.0.2");
        try {
            c.expect("admin@telnet>");
            c.send("connect r3");
            c.expect("hage>");
            c.send("exit");
            c.expect("admin@telnet>");
            c.send("quit");
            assertTrue(c.waitClosed());
        } finally {
            c.close();
        }
    }

    /**
     * Waits for the user's prompt, so later expect calls match only text that arrives after login.
     */
    private Client login(String name) throws Exception {
        Client c = new Client("127.0.0.1");
        c.expect("login:");
        c.send(name);
        c.expect(name + "@telnet>");
        return c;
    }

    /**
     * telnetの交渉(IAC)を読み捨てる簡単な端末.
     */
    static class Client {
        private final Socket socket;
        private final InputStream in;
        private final OutputStream out;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        /**
         * Index into received just past the last match; expect searches from here, so the same
         * text is never matched twice.
         */
        private int mark = 0;

        Client(String localAddress) throws IOException {
            // Binding the local end to the given loopback address makes the proxy see that address
            // as the peer.
            socket = new Socket(InetAddress.getByName("127.0.0.1"), amsPort, InetAddress.getByName(localAddress), 0);
            socket.setSoTimeout(TIMEOUT);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        void send(String line) throws IOException {
            // Each line ends with CR LF, the telnet line end.
            out.write((line + "\r\n").getBytes("ISO-8859-1"));
            out.flush();
        }

        String text() throws IOException {
            // ISO-8859-1 maps each byte to one char, so indexes in text() match byte positions.
            return received.toString("ISO-8859-1");
        }

        /** 前回の一致より後に text が現れるまで読む. */
        void expect(String text) throws IOException {
            // The deadline is checked only between bytes; a read that blocks is cut off by the
            // socket timeout instead.
            long end = System.currentTimeMillis() + TIMEOUT;
            while (true) {
                int at = text().indexOf(text, mark);
                if (at >= 0) {
                    mark = at + text.length();
                    return;
                }
                // On end of stream or after the deadline, the test fails and shows only the text
                // received since the last match.
                if (System.currentTimeMillis() > end || readByte() < 0) {
                    fail("expected [" + text + "] but received [" + text().substring(mark) + "]");
                }
            }
        }

        /**
         * Never returns false; it reads until end of stream or until the read timeout throws.
         */
        boolean waitClosed() throws IOException {
            while (true) {
                if (readByte() < 0) {
                    return true;
                }
            }
        }

        /**
         * Byte 255 starts a telnet command and is not recorded: after 250 the bytes up to 240 are
         * skipped; after a command of 251 or above one option byte is dropped, so IAC WILL ECHO
         * (255 251 1) consumes three bytes. The method returns 0 for a swallowed sequence so
         * callers keep reading, and -1 only if the stream ends right after 255.
         */
        private int readByte() throws IOException {
            int b = in.read();
            if (b == 255) {
                int cmd = in.read();
                if (cmd == 250) {
                    while (in.read() != 240) {
                    }
                } else if (cmd >= 251) {
                    in.read();
                }
                return cmd < 0 ? -1 : 0;
            }
            // End of stream (-1) is passed back without being recorded.
            if (b >= 0) {
                received.write(b);
            }
            return b;
        }

        void close() throws IOException {
            socket.close();
        }
    }

    private static Document xml(String text) throws Exception {
        // The markup is encoded as UTF-8 bytes before parsing.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    private static int freePort() throws Exception {
        // Port 0 makes the OS pick a free port; the socket is closed so the caller can bind that
        // number itself.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
