/*
 * Client-side proxy for a remote Searcher: the static initializer resolves the three ISearcher
 * Method objects by name and parameter types, caching each Class it loads in a static field, and
 * each method sends its arguments through the RemoteRef and returns or throws what the server
 * produced. Declared and runtime exceptions pass through unchanged; any other checked exception is
 * wrapped in UnexpectedException. Method lookups happen once, when the class is loaded, so a
 * mismatch with ISearcher fails there rather than at call time.
 */
package voss.configurator.logsearcher;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.util.List;

import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.logsearcher.model.SearchQuery;
import voss.configurator.logsearcher.model.SessionLog;

public final class Searcher_Stub
    extends RemoteStub
    implements ISearcher, Remote
{
    private static final long serialVersionUID = 2L;
    /**
     * Reflected ISearcher methods handed to RemoteRef.invoke; filled once by the static
     * initializer.
     */
    private static Method $method_searchLogForIndex_0;
    private static Method $method_searchContentLogs_1;
    private static Method $method_writeViewLog_3;
    /**
     * Loads a class by name, converting ClassNotFoundException into NoClassDefFoundError so the
     * static initializer ends with an error.
     */
    private static Class classForName(String s) {
        try {
            return Class.forName(s); }
        catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage()); }}
    /**
     * Null until first needed; the initializer fills each one on first use and reuses it
     * afterwards.
     */
    static Class class$voss$configurator$logsearcher$ISearcher;
    static Class class$java$lang$String;
    static Class class$voss$configurator$logsearcher$model$SearchQuery;
    static Class class$voss$configurator$logsearcher$model$SessionLog;
    static 
    {
        try {
            $method_searchLogForIndex_0
                = ((class$voss$configurator$logsearcher$ISearcher != null ?
                    class$voss$configurator$logsearcher$ISearcher
                    : (class$voss$configurator$logsearcher$ISearcher
                       = classForName("voss.configurator.logsearcher.ISearcher")))
                   .getMethod("searchLogForIndex",
                              (new Class[]
                              { (class$voss$configurator$logsearcher$model$SearchQuery
                                 != null ?
                                 class$voss$configurator$logsearcher$model$SearchQuery
                                 : (class$voss$configurator$logsearcher$model$SearchQuery
                                    = classForName("voss.configurator.logsearcher.model.SearchQuery"))) })));
            // Both parameters resolve to the same cached String class; the second check finds it
            // already set.
            $method_searchContentLogs_1
                = ((class$voss$configurator$logsearcher$ISearcher != null ?
                    class$voss$configurator$logsearcher$ISearcher
                    : (class$voss$configurator$logsearcher$ISearcher
                       = classForName("voss.configurator.logsearcher.ISearcher")))
                   .getMethod
                       ("searchContentLogs",
                        (new Class[]
                        { (class$java$lang$String != null
                           ? class$java$lang$String
                           : (class$java$lang$String
                              = classForName("java.lang.String"))), (class$java$lang$String != null
                                                                    ? class$java$lang$String
                                                                    : (class$java$lang$String
                                                                       = classForName("java.lang.String"))) })));
            $method_writeViewLog_3
                = ((class$voss$configurator$logsearcher$ISearcher != null ?
                    class$voss$configurator$logsearcher$ISearcher
                    : (class$voss$configurator$logsearcher$ISearcher
                       = classForName("voss.configurator.logsearcher.ISearcher")))
                   .getMethod("writeViewLog",
                              (new Class[]
                              { (class$voss$configurator$logsearcher$model$SessionLog
                                 != null ?
                                 class$voss$configurator$logsearcher$model$SessionLog
                                 : (class$voss$configurator$logsearcher$model$SessionLog
                                    = classForName("voss.configurator.logsearcher.model.SessionLog"))) }))); }
        catch (NoSuchMethodException nosuchmethodexception) {
            throw
                new NoSuchMethodError("stub class initialization failed"); }}
    public Searcher_Stub(RemoteRef remoteref) {
        super(remoteref);
    }
    /**
     * Returns a raw List, so element types are not checked here; callers going through ISearcher
     * see List<ContentLog>.
     */
    public List searchContentLogs(String sessionId, String nodeName)
        throws IOException, RemoteException, SQLException, IntegratedAAAException,
               NotFoundRecordException {
        try {
            // Arguments go in parameter order; the long is the method hash RemoteRef.invoke sends
            // so the server can pick the method.
            Object object
                = ref.invoke(this, $method_searchContentLogs_1,
                             new Object[] { sessionId, nodeName }, -2844036056865336336L);
            return (List) object; }
        catch (RuntimeException remoteexception) {
            throw remoteexception; }
        catch (IOException remoteexception) {
            throw remoteexception; }
        catch (SQLException remoteexception) {
            throw remoteexception; }
        catch (IntegratedAAAException remoteexception) {
            throw remoteexception; }
        catch (NotFoundRecordException remoteexception) {
            throw remoteexception; }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception",
                                          exception); }
    }
    /**
     * Same pattern as searchContentLogs; the SearchQuery is serialized to the server, so node
     * names the server resolves into it never appear in the caller's copy.
     */
    public List searchLogForIndex(SearchQuery searchquery)
        throws IOException, RemoteException, SQLException, IntegratedAAAException,
               NotFoundRecordException {
        try {
            Object object
                = ref.invoke(this, $method_searchLogForIndex_0,
                             new Object[] { searchquery }, 6507891333079699576L);
            return (List) object; }
        catch (RuntimeException remoteexception) {
            throw remoteexception; }
        catch (IOException remoteexception) {
            throw remoteexception; }
        catch (SQLException remoteexception) {
            throw remoteexception; }
        catch (IntegratedAAAException remoteexception) {
            throw remoteexception; }
        catch (NotFoundRecordException remoteexception) {
            throw remoteexception; }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception",
                                          exception); }
    }
    /**
     * Returns nothing; besides runtime exceptions, only RemoteException and IntegratedAAAException
     * pass through.
     */
    public void writeViewLog(SessionLog sessionlog)
        throws RemoteException, IntegratedAAAException {
        try {
            // The SessionLog is sent as a copy, and the server only reads its fields.
            ref.invoke(this, $method_writeViewLog_3, new Object[] { sessionlog },
                       7139520900951896065L); }
        catch (RuntimeException remoteexception) {
            throw remoteexception; }
        catch (RemoteException remoteexception) {
            throw remoteexception; }
        catch (IntegratedAAAException remoteexception) {
            throw remoteexception; }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception",
                                          exception); }
    }
}
