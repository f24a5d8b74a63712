package voss.configurator.ui.configversioning.web;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import voss.configurator.configversioning.ConfigRepositoryImpl;
import voss.configurator.configversioning.ConfigRepositoryTestSupport;
import voss.configurator.ui.web.WebAppTestSupport;
import voss.configurator.ui.web.WebUiTestSupport;

/**
 * The config search pages of the web app (embedded Tomcat), with the configuration server and
 * the AAA stand-in in this JVM and a file:// repository under tmp/.
 */
public class ConfigSearchServletTest extends TestCase {
    private final ConfigRepositoryTestSupport repository = new ConfigRepositoryTestSupport();
    private final WebAppTestSupport web = new WebAppTestSupport();
    private final List<String> valveLines = new ArrayList<String>();
    /**
     * Keeps only each event's rendered message; no layout is needed.
     */
    private final AppenderSkeleton valveAppender = new AppenderSkeleton() {
        protected void append(LoggingEvent event) {
            valveLines.add(event.getRenderedMessage());
        }
        public boolean requiresLayout() {
            return false;
        }
        public void close() {
        }
    };

    /**
     * The appender is attached before the web app starts, so the access line of every request is
     * caught.
     */
    protected void setUp() throws Exception {
        WebUiTestSupport.startServer();
        WebUiTestSupport.login(true);
        repository.setUp();
        Logger.getLogger("UniversalConfiguratorValve").addAppender(valveAppender);
        web.start();
    }

    /**
     * Teardown runs in the reverse order of setup.
     */
    protected void tearDown() throws Exception {
        web.stop();
        Logger.getLogger("UniversalConfiguratorValve").removeAppender(valveAppender);
        repository.tearDown();
    }

    public void testSearchViewAndDiff() throws Exception {
        // The path without a trailing slash is answered with a redirect.
        assertTrue(web.get("/uc/configsearch").startsWith("302\n"));
        String form = web.get("/uc/configsearch/");
        assertTrue(form, form.startsWith("200\n"));
        assertTrue(form, form.contains("<select name=commitBegin_year>") && form.contains("<select name=commitEnd_minute>"));

        ConfigRepositoryImpl impl = new ConfigRepositoryImpl();
        Calendar c1 = impl.commitConfig("sample1", "hostname one\n");
        // The pause makes the two commit times, and so the file names built from them, differ.
        Thread.sleep(1000);
        Calendar c2 = impl.commitConfig("sample1", "hostname two\n");
        String f1 = "config-sample1-" + c1.getTimeInMillis() + ".txt";
        String f2 = "config-sample1-" + c2.getTimeInMillis() + ".txt";

        String list = web.get("/uc/configsearch/commit-list?deviceName=sample1&matchType=0");
        assertTrue(list, list.startsWith("200\n"));
        // The newer commit is listed before the older one.
        assertTrue(list, list.indexOf("name=\"" + f2 + "\"") < list.indexOf("name=\"" + f1 + "\""));
        assertEquals("200\nhostname one\n\n", web.get("/uc/configsearch/" + f1));

        // Both files are marked "true" in the query, so the diff page links to both.
        String diff = web.get("/uc/configsearch/commit-list-action?diff=x&" + f1 + "=true&" + f2 + "=true");
        assertTrue(diff, diff.startsWith("200\n"));
        assertTrue(diff, diff.contains(web.url("/uc/configsearch/" + f1)) && diff.contains(web.url("/uc/configsearch/" + f2)));

        // Leaving out `matchType` makes the list request fail with 500.
        assertTrue(web.get("/uc/configsearch/commit-list?deviceName=sample1").startsWith("500\n"));
        // Six requests have been made so far. The loop waits up to 5 seconds for their access
        // lines, which may be logged after the response.
        for (int i = 0; i < 50 && valveLines.size() < 6; i++) {
            Thread.sleep(100);
        }
        assertEquals(6, valveLines.size());
        // The third line belongs to the first commit-list request: method and path first, then
        // address, user, status and a final field.
        assertTrue(valveLines.get(2), valveLines.get(2).startsWith("GET,/uc/configsearch/commit-list,"));
        assertTrue(valveLines.get(2), valveLines.get(2).endsWith(",127.0.0.1,admin,200,-1"));

        // February 31 (months count from 0) and a begin date with only a year are reported, not searched
        String invalid = web.get("/uc/configsearch/commit-list?deviceName=sample1&matchType=0"
                + "&commitEnd_year=2026&commitEnd_month=1&commitEnd_day=31&commitBegin_year=2026");
        // Both dates are rejected with their own messages.
        assertTrue(invalid, invalid.contains("無効な終了日時です。") && invalid.contains("無効な開始日時です。"));
    }

    public void testUnknownAddressIsUnauthorized() throws Exception {
        // Logging in as not registered makes the same page return 401.
        WebUiTestSupport.login(false);
        assertTrue(web.get("/uc/configsearch/").startsWith("401\n"));
    }
}
