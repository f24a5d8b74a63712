/*
 * Remote search over the communication log: searchLogForIndex returns one summary row per session
 * and node, and searchContentLogs then fetches the lines of a chosen session and node;
 * writeViewLog records that a session was viewed.
 */
package voss.configurator.logsearcher;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.logsearcher.model.ContentLog;
import voss.configurator.logsearcher.model.SearchQuery;
import voss.configurator.logsearcher.model.SessionLog;

public interface ISearcher
	extends Remote
{
    /**
     * コンテントログをSESSION_ID、NODE_NAMEを基に索検します
     */
    public List<ContentLog> searchContentLogs(String sessionID, String nodeName)
        throws RemoteException, SQLException, IntegratedAAAException, IOException, NotFoundRecordException;
    /**
     * 索引用セッションログ情報を複数取得します.
     */
    public List<SessionLog> searchLogForIndex(SearchQuery searchQuery)
            throws RemoteException, SQLException,IntegratedAAAException, IOException, NotFoundRecordException;
    
    /**
     * Only writes an audit line; the session's fields are read and written out as given.
     */
    public void writeViewLog(SessionLog sessionLog)
            throws RemoteException, IntegratedAAAException;
}
