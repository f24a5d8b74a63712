package voss.configurator.ui.model.cell;

import java.rmi.RemoteException;

import voss.configurator.remote.RemotePublisher;

/**
 * 設定タスクのモデル.
 * 
 */
public interface CellModel extends RemotePublisher {

	/**
	 * ブロックの数を返します.
	 * 
	 * @return
	 * @throws RemoteException
	 */
	int getSizeOfBlock() throws RemoteException;

	/**
	 * スクリプトの数を返します.
	 * 
	 * @param aBlockIndex
	 * @return
	 * @throws RemoteException
	 */
	int getSizeOfScript(int aBlockIndex) throws RemoteException;

	/**
	 * ブロックを返します.
	 * 
	 * @param aBlockIndex
	 * @return
	 * @throws RemoteException
	 */
	Block getBlock(int aBlockIndex) throws RemoteException;

	/**
	 * スクリプトを返します.
	 * 
	 * @param aBlockIndex
	 * @param aScriptIndex
	 * @return
	 * @throws RemoteException
	 */
	Script getScript(int aBlockIndex, int aScriptIndex) throws RemoteException;

	/**
	 * タスクがアクティブかどうかを返します.
	 * 
	 * @return
	 * @throws RemoteException
	 */
	boolean isActive() throws RemoteException;
}
