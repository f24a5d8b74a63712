package voss.configurator.configversioning;

import java.rmi.RemoteException;

/**
 *<div lang="ja">
 * NodeDisconnectEventを受け取るためのオブザーバです。
 *</div> 
 */
public interface NodeDisconnectEventObserver {

   /**
    *<div lang="ja"> 
    * 指定したnodeNameの名前をもつNodeからのNodeDisconnectEventを受け取った際に通知を受けるメソッドです。
    * @param nodeName 対象となるnodeの名前
    * @param workspace 対象を特定するためのworkspace名 
    * @exception   RemoteException リモートメソッドコールに失敗した時に上げられます。 
    *</div>
    * @param nodeName  <div lang="ja"> 対象となるnodeの名前</div>
    * @param workspace  <div lang="ja"> 対象を特定するためのworkspace名 </div>
    * @throws RemoteException  <div lang="ja"> リモートメソッドコールに失敗した時に上げられます。 </div>
    */
    public void notifyEvent(String nodeName, String workspace) throws RemoteException;
}
