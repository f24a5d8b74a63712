package voss.configurator.ui.model;

import java.rmi.RemoteException;
import java.util.List;

import voss.configurator.remote.RemotePublisher;

/**
 * 定型コマンドを選択してもらう為にデバイス名・
 * コマンドパターンの選択肢を提供するサービス。
 *
 */
public interface DeviceKnowledgeService
  extends RemotePublisher
{

  /**
   * 選択可能なデバイス名を取得する。
   * @return デバイス名
   */
  public List <String> getSelectableNodeName() throws java.rmi.RemoteException;

  /**
   * 定型コマンドマッチ条件の選択肢を取得する。
   * @return operationTypeの一覧
   */
  public List <String> getSelectableOperationType() throws java.rmi.RemoteException ;

  /**
   * 定型コマンドマッチ条件の選択肢を取得する。
   * @return configOrderの一覧
   */
  public List <String> getSelectableConfigOrder()  throws java.rmi.RemoteException;

  /**
   * 定型コマンドマッチ条件の選択肢を取得する。
   * @return portTypeの一覧
   */
  public List <String> getSelectablePortType()  throws java.rmi.RemoteException;

  /**
   * 定型コマンドを取得する。
   * @param nodeName ノード名
   * @param layerBlockName レイヤブロック名
   * @param operationType 操作種別
   * @param configOrder  構成順
   * @param portType  ポート種別
   * @return List <String>の形でSyntaxを返す
   */
  public List <String> getSyntaxList(String nodeName, String layerBlockName, String operationType,
                       String configOrder, String portType) throws java.rmi.RemoteException;

}
