/*
 * Checks that SessionLog.saveOneLine writes one AMS_COMMUNICATION_LOG row per content entry, each
 * repeating the session fields; the rows are read back with plain JDBC and then deleted. A second
 * test shows that a row the table rejects does not raise an exception to the caller.
 */
package voss.configurator.logsearcher.model;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import junit.framework.TestCase;

/**
 * SessionLog.saveOneLine が AMS_COMMUNICATION_LOG へ1行ずつ登録することを確かめる.
 * MariaDB (127.0.0.1:3306 root) と conf/schema.sql のテーブルが必要.
 */
public class SessionLogTest extends TestCase {
    static final String URL = "jdbc:mysql://127.0.0.1:3306/configurator?useUnicode=true&characterEncoding=UTF-8&useSSL=false";

    static {
        // Set when the class loads, so SessionLog connects to the same database that the test
        // queries through URL.
        System.setProperty("logsearcher.jdbc.url", URL);
        System.setProperty("logsearcher.DB.user", "root");
        System.setProperty("logsearcher.DB.password", "");
    }

    public void testSaveOneLine() throws Exception {
        // A random session id lets the query and the cleanup touch only this test's rows.
        String sessionId = UUID.randomUUID().toString();
        SessionLog sessionLog = new SessionLog();
        sessionLog.setUserIpAddress("127.0.0.2");
        sessionLog.setUserName("user1");
        sessionLog.setNodeName("node1");
        sessionLog.setTaskId("task1");
        sessionLog.setSessionId(sessionId);
        sessionLog.setUserType("telnet");
        // Stored as a timestamp; the test expects getTimestamp().getTime() to give back the same
        // millisecond value.
        sessionLog.setUpdateTimeLongValue(1700000000000L);
        List<ContentLog> contentLogs = new ArrayList<ContentLog>();
        // Single and double quotes must reach the column unchanged, and the Japanese text in the
        // second entry checks the UTF-8 settings in the URL.
        contentLogs.add(contentLog("send", "show version'\""));
        contentLogs.add(contentLog("receive", "バージョン 1.0"));
        sessionLog.setContentLogs(contentLogs);

        sessionLog.saveOneLine();

        Connection c = DriverManager.getConnection(URL, "root", "");
        try {
            // Rows are ordered by ID, and the test expects that order to match the list: send
            // first, then receive.
            PreparedStatement st = c.prepareStatement(
                    "SELECT UPDATE_TIME,USER_IP_ADDRESS,USER_NAME,NODE_NAME,TASK_ID,USER_TYPE,DIRECTION,CONTENT"
                    + " FROM AMS_COMMUNICATION_LOG WHERE SESSION_ID=? ORDER BY ID");
            st.setString(1, sessionId);
            ResultSet rs = st.executeQuery();
            assertTrue(rs.next());
            assertEquals(1700000000000L, rs.getTimestamp(1).getTime());
            assertEquals("127.0.0.2", rs.getString(2));
            assertEquals("user1", rs.getString(3));
            assertEquals("node1", rs.getString(4));
            assertEquals("task1", rs.getString(5));
            assertEquals("telnet", rs.getString(6));
            assertEquals("send", rs.getString(7));
            assertEquals("show version'\"", rs.getString(8));
            assertTrue(rs.next());
            assertEquals("receive", rs.getString(7));
            assertEquals("バージョン 1.0", rs.getString(8));
            // No third row means exactly one row was written for each content entry.
            assertFalse(rs.next());
            st.close();
        } finally {
            // Cleanup runs in finally, so the rows are deleted even when an assertion fails.
            PreparedStatement del = c.prepareStatement("DELETE FROM AMS_COMMUNICATION_LOG WHERE SESSION_ID=?");
            del.setString(1, sessionId);
            del.executeUpdate();
            c.close();
        }
    }

    /**
     * DBに登録できない行があっても、ログ出力スレッドへ例外を投げない.
     */
    public void testSaveOneLineNeverThrows() {
        SessionLog sessionLog = new SessionLog();
        // Only the session id and one content entry are set; every other session field keeps its
        // default.
        sessionLog.setSessionId(UUID.randomUUID().toString());
        List<ContentLog> contentLogs = new ArrayList<ContentLog>();
        contentLogs.add(contentLog("send", "x"));
        sessionLog.setContentLogs(contentLogs);
        // UPDATE_TIME is NOT NULL, and no time was set.
        sessionLog.saveOneLine();
    }

    private static ContentLog contentLog(String direction, String content) {
        ContentLog contentLog = new ContentLog();
        contentLog.setDirection(direction);
        contentLog.setContent(content);
        return contentLog;
    }
}
