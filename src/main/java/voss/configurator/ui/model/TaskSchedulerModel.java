package voss.configurator.ui.model;

import java.rmi.RemoteException;

import voss.configurator.aaa.AAAContext;
import voss.configurator.remote.RemotePublisher;

/**
 * タスクのスケジュールを行うモデルのインターフェースです。<br>
 *
 */
public interface TaskSchedulerModel
  extends RemotePublisher
{
  /**
   * スケジュールを実行します。
   * @param aAddress 対象となるクライアントのアドレスを指定します。
   * @return 対象をスケジュールに加えた場合はtrue、そうではない場合はfalseを返します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public boolean activate(String aAddress) throws RemoteException;
    
  /**
   * サーバ操作ログの書き出しを行います。
   * @param aOperation サーバ操作のタイプ名を指定します。
   * @param aCheck 操作の成否を指定します。
   * @param aDetail 操作内容の具体的内容を指定します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public void writeServerOperationLog(String aOperation, boolean aCheck ,String aDetail) throws RemoteException;

  /**
   * スケジュールを実行し、結果をコンテキスト情報として返します。
   * @param aAddress 対象となるクライアントのアドレスを指定します。
   * @return 実行結果のコンテキスト情報を返します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public AAAContext activateDetailed(String aAddress) throws RemoteException;
}
