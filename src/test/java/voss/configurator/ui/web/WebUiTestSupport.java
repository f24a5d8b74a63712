package voss.configurator.ui.web;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import voss.configurator.accessmanagement.telnetproxy.AccessManagementServer;
import voss.configurator.document.Loader;
import voss.configurator.document.remote.DataStoreManager;
import voss.configurator.server.TaskScheduler;
import voss.stub.aaa.IntegratedAAAServer;
import voss.stub.device.TelnetDevice;

/**
 * Test helper for the servlets: the configuration server (TaskScheduler, RMI registry 1099, the
 * documents of data/sample), the AAA stand-in, the access-management proxy and the device
 * stand-in of the sample node (port 10024), started once per JVM (the registry and the proxy
 * cannot be taken down), with 127.0.0.1 logged in as "admin" ("Administrator").
 */
public class WebUiTestSupport {
    /**
     * Set only at the very end of startServer, so it also serves as the started flag; if any
     * earlier step throws, it stays null and the next call runs the whole start again.
     */
    private static File userFile;

    public static synchronized void startServer() throws Exception {
        if (userFile != null) {
            return;
        }
        System.setProperty("disregardDb", "true");
        File dir = new File("tmp/webui-" + System.nanoTime()).getAbsoluteFile();
        dir.mkdirs();
        File store = new File(dir, "ds.dat");
        Loader loader = new Loader(store);
        // Files are loaded in sorted name order, so each run loads the same documents in the same
        // order; files not ending in .xml are skipped.
        File[] documents = new File("data/sample").listFiles();
        Arrays.sort(documents);
        for (File document : documents) {
            if (document.getName().endsWith(".xml")) {
                loader.load(document);
            }
        }
        File users = new File(dir, "aaa-users.txt");
        IntegratedAAAServer aaa = new IntegratedAAAServer(0, users);
        aaa.start();
        System.setProperty("aaa.url", "http://127.0.0.1:" + aaa.getPort() + "/");
        System.setProperty("isUseAAA", "true");
        // The same two numbers go both to the server, through the ams.* system properties, and to
        // the proxy, as ams.port and notify.port in its properties file.
        int amsPort = freePort();
        int notifyPort = freePort();
        System.setProperty("ams.address", "127.0.0.1");
        System.setProperty("ams.port", Integer.toString(amsPort));
        System.setProperty("ams.managementPort", Integer.toString(notifyPort));
        System.setProperty("telnet.timeoutsec", "10");
        new TaskScheduler(store.getPath());

        new TelnetDevice(10024).start();
        File props = new File(dir, "ams.properties");
        FileOutputStream out = new FileOutputStream(props);
        out.write(("ams.port=" + amsPort + "\nnotify.port=" + notifyPort + "\nconfigurator.ips=127.0.0.1\n"
                + "datastore.uri=rmi://127.0.0.1:1099/dataStore\n").getBytes("ISO-8859-1"));
        out.close();
        new AccessManagementServer(new String[] { props.getPath() }).start();
        DataStoreManager.getInstance(true);
        // Waits up to 50 × 100 ms, about 5 s, for the proxy to accept a connection; if it never
        // does, the loop ends quietly and startup goes on.
        for (int i = 0; i < 50; i++) {
            try {
                new Socket("127.0.0.1", amsPort).close();
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }

        userFile = users;
        login(true);
    }

    private static int freePort() throws java.io.IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** Logs 127.0.0.1 in at the AAA stand-in, or out. */
    public static void login(boolean in) throws Exception {
        FileOutputStream out = new FileOutputStream(userFile);
        out.write((in ? "127.0.0.1 admin Administrator\n" : "").getBytes("UTF-8"));
        out.close();
    }
}
