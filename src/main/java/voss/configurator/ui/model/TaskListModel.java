package voss.configurator.ui.model;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import voss.configurator.aaa.AuthorizationFailedException;
import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.aaa.Subject;
import voss.configurator.document.CheckResult;
import voss.configurator.document.DocumentException;
import voss.configurator.document.remote.RemoteIpinfraDataStore;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.telnet.MaxSessionException;
import voss.configurator.remote.RemotePublisher;
import voss.configurator.server.LockFailedException;
import voss.configurator.ui.lib.DialogService;

/**
 * タスクのリスト表示画面のモデルとなるインターフェースです。タスクのステータスを表示します。
 * また、ドキュメントのロード/アンロードを行います。
 *
 */
public interface TaskListModel 
  extends RemotePublisher, TaskListConstants
{
  //
  // getter
  //

  /**
   * タスク数を求めます。
   * @return タスク数を返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   */
  public int getTaskCount() throws RemoteException;

  /**
   * タスクIDリストを求めます。
   * @return タスクIDリストを返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   */
  public List<String> getTaskIdList() throws RemoteException;

  /**
   * テーブルの列に対応する値を一覧で取得します。
   * @param aColumnNames　列として表示する項目名を指定します。(種別はTASK_****_COLUMN_NAME変数名で取得可能)
   * @param aTaskID 対象となるタスクIDを指定します。
   * @return 列に対応する文字列の配列を返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   */
  public String[] getTaskValue(String[] aColumnNames, String aTaskID) throws RemoteException; 

  /**
   * デバイスナレッジの最終更新日時を取得します。
   * @return 最終更新日時を表す文字列を返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   */
  public String getDeviceKnowledgeLastupdate() throws RemoteException;

  /**
   * デバイスナレッジのノード名を一覧で返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   * @return ノード一覧を表す文字列の一覧を返します。
   */
  @SuppressWarnings("unchecked")
  public List getNodeNameList() throws RemoteException;

  /**
   * タスクのデータの整合性をチェックします。
   * @param aTaskId   処理対象のタスクIDを指定します。
   * @param aService  エラー通知などメッセージのやりとりをするサービスオブジェクトを指定します。
   * @return チェック結果を報告します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   * @throws IllegalArgumentException 引数が不正な場合に投げられる例外です。
   */
  public CheckResult executeCheck(String aTaskId, DialogService aService) throws RemoteException,IllegalArgumentException;

  /**
   * タスクの実行(オーバーロード)。
   * @param aTaskId 処理対象のタスクIDを指定します。
   * @param aService エラー通知などメッセージのやりとりをするサービスオブジェクトを指定します。
   * @return 対象としたタスクエージェントモデルを返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   * @throws IOException  IO例外です。
   * @throws DocumentException 指定されたドキュメントの異常です。
   * @throws LockFailedException タスクロックの失敗です。
   * @throws AuthorizationFailedException 認可エラーです。
   * @throws MaxSessionException telnetセッションの制限値でのエラーです。
   */
  public TaskAgentModel executeTask(String aTaskId, DialogService aService) throws RemoteException, IOException, DocumentException, LockFailedException, AuthorizationFailedException, MaxSessionException;

  /**
   * タスクの実行。ステップ実行、一括実行もしくはステップ実行のみで呼び出します。
   * 
   * @param aTaskId 処理対象のタスクIDを指定します。
   * @param aService エラー通知などメッセージのやりとりをするサービスオブジェクトを指定します。
   * @param aDoPopupCheck trueの場合、チェックで禁止ノードへの実行を確認ダイアログで問い合わせます。
   * @return 対象としたタスクエージェントモデルを返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   * @throws IOException  IO例外です。
   * @throws DocumentException 指定されたドキュメントの異常です。
   * @throws LockFailedException タスクロックの失敗です。
   * @throws AuthorizationFailedException 認可エラーです。
   * @throws MaxSessionException telnetセッションの制限値でのエラーです。
   */
  public TaskAgentModel executeTask(String aTaskId, DialogService aService, boolean aDoPopupCheck) throws RemoteException, IOException, DocumentException, LockFailedException, AuthorizationFailedException, MaxSessionException;


  /**
   * 他のシステムからテンプレートスクリプトの実行。
   * @param aIpAddress 呼び出し元のIPアドレスを指定します。
   * @param aService エラー通知などメッセージのやりとりをするサービスオブジェクトを指定します。
   * @param aTemplateId 処理対象のテンプレートIDを指定します。
   * @param aTemplateValue テンプレートのマッピング値
   * @return 対象としたタスクエージェントモデルを返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   * @throws IOException  IO例外です。
   * @throws DocumentException 指定されたドキュメントの異常です。
   * @throws LockFailedException タスクロックの失敗です。
   * @throws AuthorizationFailedException 認可エラーです。
   * @throws MaxSessionException telnetセッションの制限値でのエラーです。
   * @throws IntegratedAAAException 他のシステムからのパラメータチェックエラー
   */
  public TaskAgentModel executeScriptTemplateByOtherSystem(String aIpAddress, DialogService aService, String aTemplateId, Map<String, String> aTemplateValue) throws RemoteException, IOException, DocumentException, LockFailedException, AuthorizationFailedException, MaxSessionException,IntegratedAAAException;


  /**
   * タスクの強制ロック解除を行います。
   * @param aTaskId ロック解除するタスクIDを指定します。
   * @param aService エラー通知などメッセージのやりとりをするサービスオブジェクトを指定します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   * @throws AuthorizationFailedException 認可エラーです。
   */
  public void unloadTask(String[] aTaskId, DialogService aService) throws RemoteException, AuthorizationFailedException;

  /**
   * 定義ドキュメントをロードします。
   * @param aContents ドキュメントの内容を指定します。
   * @param aService エラー通知などメッセージのやりとりをするサービスオブジェクトを指定します。
   * @return ロード後の実行結果を返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   * @throws IOException  IO例外です。
   * @throws IntegratedAAAException アクセスエラーです。
   */
  public LoadResult load(String aContents, DialogService aService) throws RemoteException,IOException,IntegratedAAAException;

  /**
   * 定義ドキュメントをアンロードします。
   * @param aContents ドキュメントの内容を指定します。
   * @return アンロード後の実行結果を返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   * @throws IOException  IO例外です。
   * @throws IntegratedAAAException 他システムエラーです。
   */
  public CheckResult unload(String aContents) throws RemoteException,IOException,IntegratedAAAException;

  /**
   * ロックの強制解除を行います。
   * @param aTaskId ロック解除するタスクIDを指定します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   * @throws IOException  IO例外です。
   * @throws AuthorizationFailedException 認可エラーです。
   * @throws NotFoundRecordException タスクが見つかりません。
   */
  public void unloadTask(String aTaskId) throws RemoteException,IOException,AuthorizationFailedException,NotFoundRecordException;

  /**
   * タスクに関連づいたエージェントモデルを返します。
   * @param aTaskId 対象となるタスクIDを指定します。
   * @return タスクエージェントモデルを返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   */
  public TaskAgentModel getTaskAgentModel(String aTaskId) throws RemoteException;

  /**
   * PopupCommentTagの有無をチェックします。
   * @param aTaskId 対象となるタスクIDを指定します。
   * @return PopupCommentTagが存在する場合はtrue、何も存在しない場合はfalse を返します。
   * @throws RemoteException RMI Remoteインタフェースの例外です。
   * @throws NotFoundRecordException タスクが存在しません。
   */
  public boolean isContainPopupComment(String aTaskId) throws RemoteException,NotFoundRecordException;

  /**
   * サーバ操作ログの書き出しを行います。
   * @param aOperation サーバ操作のタイプ名を指定します。
   * @param aCheck 操作の成否を指定します。
   * @param aDetail 操作内容の具体的内容を指定します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public void writeServerOperationLog(String aOperation, boolean aCheck ,String aDetail) throws RemoteException;
  
  /**
   * 主体が、リモートからの操作に対し許容されているかを調べます。
   * @param aSubject 主体を指定します。
   * @return 許容されている場合はtrue、そうでない場合はfalseを返します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public boolean isAllowedForRemote(Subject aSubject) throws RemoteException;
  
  /**
   * ipinfraDataStoreを返します。
   * @return ipinfraDataStoreを返します。
   * @exception RemoteException RMI Remoteインタフェースの例外です。
   */
  public RemoteIpinfraDataStore getIpinfraDataStore() throws RemoteException;
}
