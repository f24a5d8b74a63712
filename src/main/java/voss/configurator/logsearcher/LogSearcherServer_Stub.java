/*
 * Client-side proxy for ILogSearcherServer: the static initializer resolves the createSearcher
 * Method once, and createSearcher forwards the call through the RemoteRef and passes the server's
 * declared exceptions back unchanged. Class objects are looked up by name and cached in static
 * fields on first use.
 */
package voss.configurator.logsearcher;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import voss.configurator.aaa.IntegratedAAAException;

public final class LogSearcherServer_Stub
    extends RemoteStub
    implements ILogSearcherServer, Remote
{
    private static final long serialVersionUID = 2L;
    private static Method $method_createSearcher_0;
    /**
     * Turns a class that cannot be found into NoClassDefFoundError, so the static initializer ends
     * with an error.
     */
    private static Class classForName(String s) {
        try {
            return Class.forName(s); }
        catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage()); }}
    static Class class$voss$configurator$logsearcher$ILogSearcherServer;
    static 
    {
        try
        {
            $method_createSearcher_0
                = ((class$voss$configurator$logsearcher$ILogSearcherServer != null ?
                    class$voss$configurator$logsearcher$ILogSearcherServer
                    : (class$voss$configurator$logsearcher$ILogSearcherServer
                       = classForName("voss.configurator.logsearcher.ILogSearcherServer")))
                   .getMethod("createSearcher", new Class[] {}));
        }
        catch (NoSuchMethodException nosuchmethodexception) {
            // If ILogSearcherServer has no no-argument createSearcher, loading this class fails
            // here rather than at call time.
            throw new NoSuchMethodError
                      ("stub class initialization failed"); }}
    public LogSearcherServer_Stub(RemoteRef remoteref) {
        super(remoteref);
    }
    public ISearcher createSearcher()
        throws IOException, RemoteException, IntegratedAAAException
    {
        try {
            // No arguments are sent; the long is the method hash RemoteRef.invoke passes so the
            // server can pick the method, and the result is a remote reference to a new Searcher.
            Object object = ref.invoke(this, $method_createSearcher_0, null,
                                       3444852989979868296L);
            return (ISearcher) object; }
        catch (RuntimeException remoteexception)
        {
            throw remoteexception;
        }
        catch (IOException ioException) {
            throw ioException; }
        catch (IntegratedAAAException aaaException) {
            throw aaaException; }
        catch (Exception exception)
        {
            // Only checked exceptions outside the signature reach this point, and they are wrapped
            // in UnexpectedException.
            throw new UnexpectedException("undeclared checked exception",
                                          exception);
        }
    }
}
