package voss.configurator.ui.lib;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
  * 選択不要なダイアログを表示するサービス。
  */
public interface MonitorDialogService extends Remote {

    /**
      * ダイアログを表示する。
      * @param dialogInformation ダイアログに表示される情報。
      * @exception RemoteException 通信に失敗した場合
      */
    public void showDialog(DialogInformation dialogInformation)
            throws RemoteException;
}
