package voss.configurator.ui.lib;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
  * ダイアログ表示サービス。
  */
public interface DialogService extends Remote {

    /**
      * ダイアログを表示する。
      * @param dialogInformation ダイアログに表示される情報。
      * @return ユーザが選択したボタンのタイトル
      * @exception RemoteException 通信に失敗した場合
      */
    public DialogResult showDialog(DialogInformation dialogInformation)
            throws RemoteException;

    /**
      * ダイアログを消去する。
      * @param dialogInformation クローズするダイアログ。
      * @exception RemoteException 通信に失敗した場合
      */
    public void closeDialog(DialogInformation dialogInformation)
            throws RemoteException;
}
