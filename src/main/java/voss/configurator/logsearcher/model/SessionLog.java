/*
 * Carries one session's identifying fields (time, client address, user, node, task, session, user
 * type) and its list of ContentLog entries, and writes them to the AMS_COMMUNICATION_LOG table
 * through ConnectionManager. saveOneLine inserts one row per entry, repeating the session fields
 * on each row and adding that entry's direction and content. Every failure is logged and
 * swallowed, so a caller never learns whether rows were written.
 */
package voss.configurator.logsearcher.model;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.logsearcher.model.dao.ConnectionManager;

/**
 * AMSのセッション(セッションID、ノード名の組)の情報を保持するクラス.
 *
 */
public class SessionLog implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Nine placeholders, bound by position in saveOneLine in this column order; a column added
     * here needs a matching bind there.
     */
    private static final String INSERT_QUERY = "INSERT INTO AMS_COMMUNICATION_LOG"
            + " (UPDATE_TIME, USER_IP_ADDRESS, USER_NAME, NODE_NAME, TASK_ID, SESSION_ID, USER_TYPE, DIRECTION, CONTENT)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private Date updateTime;

    private String userIpAddress;

    private String userName;

    private String nodeName;

    private String taskId;

    private String sessionId;

    private String userType;

    /**
     * Each entry becomes one table row; an empty list writes nothing.
     */
    private List<ContentLog> contentLogs = new ArrayList<ContentLog>();

    public SessionLog() {
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Takes epoch milliseconds, as Date(long) does.
     */
    public void setUpdateTimeLongValue(long updateTime) {
        this.updateTime = new Date(updateTime);
    }

    public String getUserIpAddress() {
        return userIpAddress;
    }

    public void setUserIpAddress(String userIpAddress) {
        this.userIpAddress = userIpAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public List<ContentLog> getContentLogs() {
        return contentLogs;
    }

    public void setContentLogs(List<ContentLog> contentLogs) {
        this.contentLogs = contentLogs;
    }

    /**
     * 保持しているContentLogを1件ずつAMS_COMMUNICATION_LOGへ登録します.
     * DBへの保存が無効の場合は何もしません. ログ出力スレッドから呼ばれるため例外は投げません.
     */
    public void saveOneLine() {
        Log log = LogFactory.getLog(SessionLog.class);
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            ConnectionManager manager = ConnectionManager.getInstance();
            // Checked before a connection is taken, so when saving is off nothing is opened and
            // the finally block finds both handles null.
            if (manager.isDsabledSavingToDb()) {
                return;
            }
            connection = manager.getConnection();
            statement = connection.prepareStatement(INSERT_QUERY);
            // updateTime must be set; a null here throws NullPointerException, which the Throwable
            // catch logs, so no row is written.
            Timestamp time = new Timestamp(updateTime.getTime());
            // One prepared statement is reused for every row; all nine parameters are rebound on
            // each pass, and every row shares the same timestamp.
            for (ContentLog contentLog : contentLogs) {
                statement.setTimestamp(1, time);
                statement.setString(2, userIpAddress);
                statement.setString(3, userName);
                statement.setString(4, nodeName);
                statement.setString(5, taskId);
                statement.setString(6, sessionId);
                statement.setString(7, userType);
                statement.setString(8, contentLog.getDirection());
                statement.setString(9, contentLog.getContent());
                statement.executeUpdate();
            }
        } catch (Throwable t) {
            // Any Throwable ends here, Errors included, so nothing reaches the calling thread.
            log.error("DB save error", t);
        } finally {
            // The statement is closed before its connection.
            try {
                if (statement != null) {
                    statement.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Throwable t) {
                log.error("DB close error", t);
            }
        }
    }
}
