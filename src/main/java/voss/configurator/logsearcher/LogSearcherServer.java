/*
 * Starts the log searcher service: main copies a properties file into system properties, creates
 * an RMI registry in this process and binds a server object that builds a new Searcher for each
 * createSearcher call.
 */
package voss.configurator.logsearcher;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.util.PropertiesFileLoader;

public class LogSearcherServer
    extends UnicastRemoteObject 
	implements ILogSearcherServer
{
    private static final long serialVersionUID = 1L;
    
    /**
     * ロガーです.
     */
    private static Log log;

    public LogSearcherServer()
        throws RemoteException
    {
    }
    
    public static void main(String[] args)
    {
        try {
            if (args.length <= 0) {
                throw new IllegalArgumentException("set properties file path to argument.");
            }

            // Loaded before the logger is fetched, so the file's settings are already system
            // properties at that point.
            new PropertiesFileLoader(args[0]).setSystemProperties();
            log = LogFactory.getLog(LogSearcherServer.class);
            log.debug("start");

            Registry registry = LocateRegistry.createRegistry(ILogSearcherServer.REGISTRY_PORT);
            registry.rebind(ILogSearcherServer.NAME, new LogSearcherServer());
        }
        catch (Throwable e) {
            System.err.println(e.toString());
            System.exit(-1);
        }
    }

    @Override
	public ISearcher createSearcher()
	    throws IntegratedAAAException, IOException
	{
        // Searcher is exported when built, so the caller receives a remote reference to it; its
        // constructor rejects callers who are not logged in.
        ISearcher searcher = new Searcher();
		return searcher;
	}
}
