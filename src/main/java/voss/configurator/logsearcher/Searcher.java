/*
 * Serves one client's log searches against the AMS_COMMUNICATION_LOG table and writes an audit
 * line for each search and view. The constructor and each search first check through the AAA
 * client that the calling host is logged in and allowed the log searcher feature.
 * searchLogForIndex logs the raw query, resolves the user's node text to node names in the data
 * store, then builds SQL whose placeholders setConditionParameters fills in the same order;
 * searchContentLogs fetches the lines of one session and node. Each query opens its own connection
 * and closes it before returning.
 */
package voss.configurator.logsearcher;

import java.io.IOException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.IntegratedAAAClient;
import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.document.DocumentUserFactory;
import voss.configurator.document.Node;
import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.document.filter.NodeLookupFilter;
import voss.configurator.document.remote.DataStoreManager;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.table.Table;
import voss.configurator.logsearcher.model.ContentLog;
import voss.configurator.logsearcher.model.SearchQuery;
import voss.configurator.logsearcher.model.SessionLog;
import voss.configurator.logsearcher.model.dao.ConnectionManager;

public class Searcher 
    extends UnicastRemoteObject 
    implements ISearcher
{
    private static final long serialVersionUID = 1L;

    /**
    * ロガー
    */
    private final Log log = LogFactory.getLog(Searcher.class);
    
    /**
     * Audit lines for searches and views go to this separately named logger, apart from the
     * class's diagnostic log.
     */
    private final Log serverOutLog = LogFactory.getLog("LogSearcher");

    /**
     * Built once per Searcher; isAAALogin and both audit writers read the user and client address
     * from it.
     */
    private IntegratedAAAClient integratedAAAClient;
    
    public Searcher()
        throws IntegratedAAAException, IOException 
    {
        try {
            // The AAA client is backed by the same data store that transformSearchQuery later uses
            // for node lookups.
            this.integratedAAAClient = new IntegratedAAAClient(
                    new DocumentUserFactory(DataStoreManager.getInstance().getDataStore()));
        }
        catch (IOException e) {
            log.error("AAA connect error :" +e);
            throw e;
        }
        // Checked during construction, so a caller who is not logged in never gets a Searcher;
        // this relies on running inside a remote call, as createSearcher does.
        this.isAAALogin();            
    }
    
    /**
     * Throws rather than returning a flag: "unauthorized" when the client host has no login,
     * "forbidden" when the user lacks LOG_SEARCHER.
     */
    private void isAAALogin()
        throws IntegratedAAAException, IOException
    {
        boolean result;
        try {
            // getClientHost names the host of the remote call the current thread is serving;
            // outside any remote call it throws ServerNotActiveException, which is turned into
            // IllegalStateException.
            result = this.integratedAAAClient.isLoggedIn(this.getClientHost());
        }
        catch (ServerNotActiveException e1) {
            throw new IllegalStateException(e1);
        }
        
        if (!result) {
            throw new IntegratedAAAException("unauthorized");
        }
            
        if (!this.integratedAAAClient.getUser().isAllowed(FeatureSubject.LOG_SEARCHER)) {
            throw new IntegratedAAAException("forbidden");
        }
    }
    
    /**
     * Writes one comma-separated audit line: client address, AAA user, the word view, session id,
     * node name, session time and the session's user name.
     */
    public void writeViewLog(SessionLog sessionLog)
            throws IntegratedAAAException 
    {
        StringBuffer buf = new StringBuffer();
        buf.append(this.integratedAAAClient.getIpAddress());
        buf.append(",");
        buf.append(this.integratedAAAClient.getUser().getName());
        buf.append(",");
        buf.append("view");
        buf.append(",");
        buf.append(sessionLog.getSessionId());
        buf.append(",");
        buf.append(sessionLog.getNodeName());
        buf.append(",");
        // A fresh formatter per call means no formatter state is shared between calls.
        buf.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(sessionLog.getUpdateTime()));
        buf.append(",");
        buf.append(sessionLog.getUserName());
        this.serverOutLog.info(buf.toString());
    }
    
    /**
     * Audit line for a search, written before node names are resolved so it holds the text the
     * user typed; user name and node text are wrapped in double quotes.
     */
    private void writeSearchLog(SearchQuery searchQuery)
         throws IntegratedAAAException 
    {
        StringBuffer buf = new StringBuffer();
        buf.append(this.integratedAAAClient.getIpAddress());
        buf.append(",");
        buf.append(this.integratedAAAClient.getUser().getName());        
        buf.append(",");
        buf.append("search");        
        buf.append(",\"");
        buf.append(searchQuery.getUserName());
        buf.append("\",\"");
        buf.append(searchQuery.getUserInputNodeString());
        buf.append("\",");
        String matchType = "";
        // Any match type other than these three leaves the match field empty in the audit line.
        switch (searchQuery.getNodeMathType()){
            case NodeLookupFilter.MATCH_FULL:
                matchType = "match";
                break;
            case NodeLookupFilter.MATCH_PARTIAL:
                matchType = "find";
                break;
            case NodeLookupFilter.MATCH_REGEX:
                matchType = "regex";
                break;
        }
        buf.append(matchType);
        buf.append(",");        
        buf.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(searchQuery.getStartDate()));
        buf.append(",");                
        buf.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(searchQuery.getEndDate()));
        this.serverOutLog.info(buf.toString());        
    }
    
    @Override
    public List<ContentLog> searchContentLogs(String sessionId, String nodeName)
            throws SQLException, IntegratedAAAException, IOException, NotFoundRecordException 
    {
        // Login and feature are checked again on every call, not only when the Searcher was built.
        isAAALogin();
        
        List<ContentLog> result = new ArrayList<ContentLog>();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = ConnectionManager.getInstance().getConnection();
            String query = createSelectQuery();
            statement = connection.prepareStatement(query);
            statement.setString(1, sessionId);
            statement.setString(2, nodeName);
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                ContentLog contentLog = new ContentLog();
                contentLog.setUpdateTime(resultSet.getTimestamp("UPDATE_TIME"));
                contentLog.setDirection(resultSet.getString("DIRECTION"));
                contentLog.setContent(resultSet.getString("CONTENT"));
                result.add(contentLog);
            }
            return result;
        } catch (Exception e) {
            log.error("DB access error", e);
            throw new SQLException();
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }
    
    /**
     * SESSION_ID、NODE_NAMEをバインド変数とする検索SQLを作成します.
     */
    private String createSelectQuery() {
        StringBuffer result = new StringBuffer();
        result.append("SELECT");
        result.append(" UPDATE_TIME");
        result.append(" ,DIRECTION");
        result.append(" ,CONTENT");
        result.append(" FROM");
        result.append(" AMS_COMMUNICATION_LOG");
        result.append(" WHERE SESSION_ID=? AND NODE_NAME=? ORDER BY ");
        result.append("ID");       
        return result.toString();
    }
    
    @Override
    public List<SessionLog> searchLogForIndex(SearchQuery searchQuery)
        throws IntegratedAAAException, IOException, NotFoundRecordException, SQLException
    {
        // Order matters: the login check runs first, the audit line records the raw query, and
        // only then is the node text replaced by resolved names.
        this.isAAALogin();
        this.writeSearchLog(searchQuery);
        log.debug("UserInputNodeString[" + searchQuery.getUserInputNodeString() + "]");
        // Fills the query's node name list from the data store, or throws NotFoundRecordException
        // when nothing matches.
        this.transformSearchQuery(searchQuery);
        for(String nodeName : searchQuery.getNodeNames()){
            log.debug("NodeNames[" + nodeName + "]");
        }
        return this.getSessionLogForIndex(searchQuery);
    }
   
    /**
     * Runs the index query and maps each row into a SessionLog; errors are logged and rethrown as
     * a bare SQLException, as in searchContentLogs.
     */
    private List<SessionLog> getSessionLogForIndex(SearchQuery searchQuery) throws SQLException 
    {
        List<SessionLog> result = new ArrayList<SessionLog>();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = ConnectionManager.getInstance().getConnection();
            String query = this.createSelectQueryForIndex(searchQuery);
            statement = connection.prepareStatement(query);
            this.setConditionParameters(statement, searchQuery);
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                SessionLog sessionLog = new SessionLog();
                sessionLog.setUpdateTime(resultSet.getTimestamp("UPDATE_TIME"));
                sessionLog.setUserIpAddress(resultSet.getString("USER_IP_ADDRESS"));
                sessionLog.setUserName(resultSet.getString("USER_NAME"));
                sessionLog.setNodeName(resultSet.getString("NODE_NAME"));
                sessionLog.setTaskId(resultSet.getString("TASK_ID"));
                sessionLog.setSessionId(resultSet.getString("SESSION_ID"));
                sessionLog.setUserType(resultSet.getString("USER_TYPE"));
                result.add(sessionLog);
            }
            return result;
        } catch (Exception e) {
            log.error("DB access error", e);
            throw new SQLException();
        } finally {
            // Nested finally blocks close the connection even when closing the statement throws.
            try {
                if (statement != null) {
                    statement.close();
                }
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }
   
    /**
     * Yields one row per session and node, grouped by SESSION_ID and NODE_NAME and ordered by
     * UPDATE_TIME; the WHERE part comes from createCondition.
     */
    private String createSelectQueryForIndex(SearchQuery searchQuery) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT");
        query.append(" UPDATE_TIME");
        query.append(" ,USER_IP_ADDRESS");
        query.append(" ,USER_NAME");
        query.append(" ,NODE_NAME");
        query.append(" ,TASK_ID");
        query.append(" ,SESSION_ID");
        query.append(" ,USER_TYPE");
        query.append(" FROM");
        query.append(" AMS_COMMUNICATION_LOG");
        query.append(this.createCondition(searchQuery));
        query.append(" GROUP BY");
        query.append(" SESSION_ID");
        query.append(" ,NODE_NAME");
        query.append(" ORDER BY");
        query.append(" UPDATE_TIME");
        log.debug("query :" + query.toString());
        return query.toString();
    }

    /**
     * Dates are written into the SQL as literals, while the user name and node names become ?
     * placeholders; these tests must stay identical to those in setConditionParameters, or the
     * placeholder count and the bound values drift apart.
     */
    private String createCondition(SearchQuery searchQuery) {
        StringBuffer query = new StringBuffer();
        query.append(" WHERE");
        query.append(" UPDATE_TIME");
        query.append(" BETWEEN " + this.getDateFormat(searchQuery.getStartDate()));
        query.append(" AND " + this.getDateFormat(searchQuery.getEndDate()));
        if (searchQuery.getUserName() != null && searchQuery.getUserName().length() > 0) {
            query.append(" AND USER_NAME = ?");
        }
        // With no node text or no resolved names, no node condition is added, so every node in the
        // date range matches.
        if ((searchQuery.getUserInputNodeString() == null)
                || (searchQuery.getUserInputNodeString().equals(""))
                || (searchQuery.getNodeNames().isEmpty())
                || (searchQuery.getUserInputNodeString().length() < 1)){
            return query.toString();
        }
        query.append(" AND ( ");
        // Each node name adds one placeholder joined by OR; for names r1 and r2 this appends (
        // NODE_NAME = ? OR NODE_NAME = ? ).
        Iterator<String> it = searchQuery.getNodeNames().iterator();
        while (it.hasNext()){
            it.next();
            query.append("NODE_NAME");
            query.append(" = ?");
            if (it.hasNext()) {
                query.append(" OR ");
            }
        }
        query.append(" )");
        return query.toString();
    }

    /**
     * Binds values in the order createCondition wrote their placeholders, starting at 1 because
     * the dates use none. Example: user alice with nodes r1 and r2 binds 1=alice, 2=r1, 3=r2; with
     * no user name, r1 and r2 take 1 and 2.
     */
    private void setConditionParameters(PreparedStatement statement, SearchQuery searchQuery)
            throws SQLException
    {
        int index = 1;
        if (searchQuery.getUserName() != null && searchQuery.getUserName().length() > 0) {
            statement.setString(index++, searchQuery.getUserName());
        }
        if ((searchQuery.getUserInputNodeString() == null)
                || (searchQuery.getUserInputNodeString().equals(""))
                || (searchQuery.getNodeNames().isEmpty())
                || (searchQuery.getUserInputNodeString().length() < 1)){
            return;
        }
        for (String nodeName : searchQuery.getNodeNames()) {
            statement.setString(index++, nodeName);
        }
    }
    
    /**
     * Wraps the date in a MySQL STR_TO_DATE call, formatting it as yyyyMMdd HH:mm:ss so the
     * database parses it back with the given pattern.
     */
    private String getDateFormat(Date date) {
        StringBuffer dateFormat =new StringBuffer();
        dateFormat.append("STR_TO_DATE( '");
        dateFormat.append(new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(date));
        dateFormat.append("', '%Y%m%e %T' )");
        return dateFormat.toString();
    }
    
    /**
     * Leaves the query untouched when the node text is empty; otherwise selects nodes with
     * NodeLookupFilter using the query's match type and replaces the node name list with the names
     * found.
     */
    private void transformSearchQuery(SearchQuery searchQuery)
            throws NotFoundRecordException
    {
        if((searchQuery.getUserInputNodeString() == null) 
                || (searchQuery.getUserInputNodeString().equals(""))
                || (searchQuery.getUserInputNodeString().length() < 1)){
            return;
        }        
        Table<Node> t = DataStoreManager.getInstance().getDataStore().getTable(Node.class);
        List<Node> list = t.select(new NodeLookupFilter(
                searchQuery.getUserInputNodeString(), searchQuery.getNodeMathType()));
        // An empty match is an error rather than an empty node list, which createCondition would
        // treat as no node condition and so return every node.
        if (list.isEmpty()) {
            throw new NotFoundRecordException("ノード名が解決出来ませんでした。");
        }
        
        List<String> nodeNames = new ArrayList<String>();
        for (Node node : list) {
            nodeNames.add(node.getName());
        }
        searchQuery.setNodeNames(nodeNames);
    }

}
