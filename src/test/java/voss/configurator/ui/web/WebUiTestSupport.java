package voss.configurator.ui.web;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import voss.configurator.document.Loader;
import voss.configurator.server.TaskScheduler;
import voss.stub.aaa.IntegratedAAAServer;

/**
 * Test helper for the servlets: the configuration server (TaskScheduler, RMI registry 1099, the
 * documents of data/sample) and the AAA stand-in, started once per JVM (the registry cannot be
 * taken down), with 127.0.0.1 logged in as "admin" ("Administrator").
 */
public class WebUiTestSupport {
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
        new TaskScheduler(store.getPath());

        userFile = users;
        login(true);
    }

    /** Logs 127.0.0.1 in at the AAA stand-in, or out. */
    public static void login(boolean in) throws Exception {
        FileOutputStream out = new FileOutputStream(userFile);
        out.write((in ? "127.0.0.1 admin Administrator\n" : "").getBytes("UTF-8"));
        out.close();
    }
}
