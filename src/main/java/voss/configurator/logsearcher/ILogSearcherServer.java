/*
 * Remote entry point that clients look up in the RMI registry under NAME on REGISTRY_PORT; its one
 * method hands each caller its own ISearcher.
 */
package voss.configurator.logsearcher;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import voss.configurator.aaa.IntegratedAAAException;

public interface ILogSearcherServer
	extends Remote
{
    /**
     * RMI REGISTRYのポート番号です.
     */
    public static final int REGISTRY_PORT = 1102;
    
    /**
     * RMI REGISTRYに登録するサーバー名です.
     */
    public static final String NAME = "LogSearcherServer";
    
    public ISearcher createSearcher()
        throws RemoteException, IntegratedAAAException, IOException;
}
