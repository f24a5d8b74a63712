/*
 * Exercises the web telnet routes over HTTP against an embedded Tomcat. Each test gets a fresh
 * Tomcat, while the configuration server started by WebUiTestSupport stays up for the whole JVM.
 * The login state lives in that shared user file, and a test may log out, so setUp logs back in
 * every time. Each response is read as the status code, a newline, then the body.
 */
package voss.configurator.ui.webtelnet;

import junit.framework.TestCase;
import voss.configurator.ui.web.WebAppTestSupport;
import voss.configurator.ui.web.WebUiTestSupport;

/**
 * The web telnet routes of the web app (embedded Tomcat), with the configuration server (the
 * documents of data/sample) and the AAA stand-in in this JVM.
 */
public class WebTelnetServletTest extends TestCase {
    private final WebAppTestSupport web = new WebAppTestSupport();

    protected void setUp() throws Exception {
        WebUiTestSupport.startServer();
        WebUiTestSupport.login(true);
        web.start();
    }

    protected void tearDown() throws Exception {
        web.stop();
    }

    public void testRoutes() throws Exception {
        String page = web.get("/uc/webtelnet/?node=sample1&command=interface+description&arg_ifName=Fa0/1");
        assertTrue(page, page.startsWith("200\n"));
        assertTrue(page, page.contains("<title>interface description( ifName:Fa0/1 ) - sample1 - Web Telnet</title>"));

        // Prefix "s" matches both sample nodes in name order; prefix "x" matches none and still
        // answers 200 with an empty JSON array.
        assertEquals("200\n[\"sample1\",\"stub1\"]", web.get("/uc/webtelnet/nodeSearch?prefix=s"));
        assertEquals("200\n[]", web.get("/uc/webtelnet/nodeSearch?prefix=x"));
        assertEquals("200\n[\"interface description\"]", web.get("/uc/webtelnet/commandSearch?node=sample1"));
        String arguments = web.get("/uc/webtelnet/commandArguments?node=sample1&command=interface+description");
        assertTrue(arguments, arguments.startsWith("200\n[{\"description\":\"インタフェース (例 FastEthernet0/1)\",\"name\":\"ifName\"},"));
        assertEquals("200\nAdministrator", web.get("/uc/webtelnet/currentUserName"));

        String log = web.get("/uc/webtelnet/executeTemplate?node=sample1&command=interface+description"
                + "&arg_ifName=FastEthernet0/3&arg_text=uplink");
        assertTrue(log, log.startsWith("200\n<p>実行完了</p><pre class='consoleLog'>"));
        assertTrue(log, log.contains("description uplink"));
    }

    public void testUnknownAddressIsUnauthorized() throws Exception {
        WebUiTestSupport.login(false);
        assertTrue(web.get("/uc/webtelnet/nodeSearch?prefix=").startsWith("401\n"));
    }
}
