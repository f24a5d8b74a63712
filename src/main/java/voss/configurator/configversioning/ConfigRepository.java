/*
 * Remote RMI interface for versioned device configurations. Callers commit a device's current
 * config, search commit logs by date range, fetch a device's config at a date or its latest
 * config, and check a configuration document for updates. Every method can throw RemoteException.
 */
package voss.configurator.configversioning;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Calendar;

import org.w3c.dom.Document;

public interface ConfigRepository extends Remote {
	
	/**
	 * configタグの付いているノードのコンフィグ情報を取得し、<br>
	 * ConfigRepositoryのコンフィグ管理グラフから最新コンフィグ情報を特定して、<br>
	 * 更新されていたら、<br>
	 * コンフィグ管理グラフのベースにコンフィグ情報を設定し、Commit
	 * @param deviceName デバイス名
	 * @param userName ユーザ名(コミットログに記載されます)
	 * @return コミット時刻返却
	 */
	public Calendar commitConfig( String deviceName, String userName) throws RemoteException;

    public CommitLog[] searchCommitLogByDate( Calendar from, Calendar to ) throws RemoteException;
    
    /**
     * Throws NotFoundConfigException when there is no config for that device and date.
     */
    public String getConfigByDeviceNameAndDate(String deviceName, Calendar date) throws RemoteException, NotFoundConfigException;
    
    public String getCurrentConfigByDeviceName(String deviceName) throws RemoteException, NotFoundConfigException;
    
    
    public void checkConfigUpdate(Document configuration) throws RemoteException, ConfigDiscoveryException, DocumentException;
}
