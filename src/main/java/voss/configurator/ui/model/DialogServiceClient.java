package voss.configurator.ui.model;

import java.rmi.Remote;
import java.rmi.RemoteException;

import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.lib.MonitorDialogService;

/**
 * メッセージサービスの通知先を表すインターフェースです。
 *
 */
public interface DialogServiceClient
  extends Remote 
{
  /**
   * メッセージサービスオブジェクトを設定します。<br>
   * メッセージダイアログを表示するときに使用するメッセージサービスオブジェクトを設定します。
   * @param service メッセージサービスオブジェクトを設定します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public void setDialogService(DialogService service) throws RemoteException;
  
  /**
   * メッセージサービスオブジェクトを追加します。<br>
   * デバイスとの送受信内容を確認するときに使用するメッセージサービスオブジェクトを追加します。
   * @param service メッセージサービスオブジェクトを指定します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public void addMonitorDialogService(MonitorDialogService service) throws RemoteException;
}
