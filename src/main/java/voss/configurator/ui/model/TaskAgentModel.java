package voss.configurator.ui.model;

import java.rmi.RemoteException;

import voss.configurator.ui.lib.MonitorDialogService;
import voss.configurator.ui.model.cell.CellModel;

/**
 * タスクを実行するためのエージェント機能のインターフェースです。<br>
 *
 * タスク実行画面のモデルとなるインターフェースです。
 * 
 * @see TaskAgentSyslogModel
 * @see TaskAgentTelnetResponseModel
 *
 */
public interface TaskAgentModel 
  extends CellModel, DialogServiceClient
{
  // エージェントの状態を表す定数
  public static final int STATUS_STOP = 1;
  /**
   * The status codes run from 1 to 4, and 0 is not assigned to any status. A new status needs a
   * new code and a matching display string.
   */
  public static final int STATUS_STEP = 2;
  /**
   * Stop, step and auto-step are distinct codes, so callers compare getStatus results against
   * these constants, not literals.
   */
  public static final int STATUS_AUTOSTEP = 3;
  public static final int STATUS_EXIT = 4;

  // ステータスに対して表示する文字列
  public static final String STATUS_STOP_STRING = "一時停止中";
  /**
   * Each string pairs with the code of the same suffix, so STATUS_STEP (2) displays
   * STATUS_STEP_STRING. When a status is added or renamed, update both lists together.
   */
  public static final String STATUS_STEP_STRING = "ステップ実行中";
  public static final String STATUS_AUTOSTEP_STRING = "一括実行中";
  public static final String STATUS_EXIT_STRING = "タスク終了";

  /**
   * 処理対象のタスクIDを返します。
   * @return タスクIDを返します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public String getTaskID() throws RemoteException;

  /**
   * 処理対象となるタスクタイトルを返します
   * @return タスクタイトルを返します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public String getTaskTitle() throws RemoteException;

  /**
   * 1ステップ実行します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   * @return 実行を受け付けた場合はtrue、そうでない場合はfalseを返します。
   */
  public boolean doStep() throws RemoteException;

  /**
   * 一括実行します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   * @return 実行を受け付けた場合はtrue、そうでない場合はfalseを返します。
   */
  public boolean doAutoStep() throws RemoteException;

  /**
   * 一時停止します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public void doSuspend() throws RemoteException; 
  
  /**
   * タスクを終了します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public void doExit() throws RemoteException;

  /**
   * 現在の実行タスクの状態を取得します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   * @return タスクのステータスを返します。
   */
  public int getStatus() throws RemoteException;

  /**
   * 開始します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public void start() throws RemoteException;
  
  /**
   * Syslogを取得します。
   * @return Syslogモデルを返します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public TaskAgentSyslogModel getSyslog() throws RemoteException;
  
  /**
   * Telnetレスポンスを取得します。
   * @return Telnetレスポンスモデルを返します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public TaskAgentTelnetResponseModel getTelnetResponseModel() throws RemoteException;

  /** 
   * メッセージサービスの登録を削除します。
   * @param aService メッセージサービスを指定します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public void removeMonitorDialogService(MonitorDialogService aService) throws RemoteException;

}
