package voss.configurator.document;

import voss.configurator.aaa.User;
import voss.configurator.ui.lib.DialogService;

/**
 * チェックを行うのに必要な連携情報をとりまとめるクラス。
 * ダイアログサービスはコンストラクタでなくsetterで設定する。
 */
public class CheckContext {
	
	/** ダイアログ表示を行うサービス。 */
	private DialogService dialogService_ = null;
	
	/** チェックに必要なノード情報を格納したデータストア */
	private final IpinfraDataStore dataStore_;
	
	/** チェックを実行するユーザのアカウント情報 */
	private final User user_;
	
	/**
	 * コンストラクタ
	 * @param ds ノード情報を持つデータストア
	 * @param user		チェック実行ユーザのアカウント情報
	 */
	public CheckContext(IpinfraDataStore ds,User user){
		// The data store and user are fixed at construction. getDialogService() returns null until
		// setDialogService is called.
		dataStore_ = ds;
		user_ = user;
	}

	/**
	 * チェック実行ユーザのアカウント情報を取得する
	 * @return	チェック実行ユーザのアカウント情報
	 */
	public User getUser(){
		return user_;
	}
	
	/**
	 * チェック中の対話処理に必要となるダイアログサービスを設定する。
	 * @param dialogService ダイアログサービス
	 */
	public void setDialogService(DialogService dialogService){
		dialogService_ = dialogService;
	}
	
	/**
	 * ダイアログサービスを返す
	 * @return ダイアログサービス
	 */
	public DialogService getDialogService(){
		return dialogService_;
	}
	
	/**
	 * DataStoreを返す。
	 * @return
	 */
	public IpinfraDataStore getDataStore(){
		return dataStore_;
	}
}
