package voss.configurator.accessmanagement;

/**
 * ファイルが更新された場合に通知を受けるリスナー
 * 
 */
public interface FileUpdateListner {

	/**
	 * ファイル更新通知イベント.
	 * 
	 */
	public void noticeEvent();
}
