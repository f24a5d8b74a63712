package voss.configurator.ui.web;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Test helper: the web app of src/main/webapp (web.xml, META-INF/context.xml with the valve,
 * server-config.wsdd, JSPs) in an embedded Tomcat 9 under /uc on 127.0.0.1 and a free port. The
 * classes come from the test class path.
 */
public class WebAppTestSupport {
    private Tomcat tomcat;
    private int port;

    public void start() throws Exception {
        start(0);
    }

    /** On the port given (0: a free one). */
    public void start(int port) throws Exception {
        tomcat = new Tomcat();
        tomcat.setBaseDir(new File("tmp/tomcat-test-" + System.nanoTime()).getAbsolutePath());
        tomcat.setHostname("127.0.0.1");
        tomcat.setPort(port);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        File webapp = new File("src/main/webapp").getAbsoluteFile();
        Context ctx = tomcat.addWebapp("/uc", webapp.getPath());
        ctx.setConfigFile(new File(webapp, "META-INF/context.xml").toURI().toURL());
        // The TLD is named in web.xml; the test class path needs no scan.
        StandardJarScanner scanner = new StandardJarScanner();
        scanner.setScanClassPath(false);
        ctx.setJarScanner(scanner);
        tomcat.start();
        this.port = tomcat.getConnector().getLocalPort();
    }

    public void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
        delete(new File(tomcat.getServer().getCatalinaBase().getPath()));
    }

    /** e.g. url("/uc/configsearch/") */
    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    /** GETs the path; returns "status\nbody". */
    public String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(10000);
        c.setReadTimeout(60000);
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String body = "";
        if (in != null) {
            body = new String(in.readAllBytes(), "UTF-8");
            in.close();
        }
        return status + "\n" + body;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
