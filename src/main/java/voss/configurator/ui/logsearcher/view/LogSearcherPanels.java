package voss.configurator.ui.logsearcher.view;

/**
 * ログ調査メイン画面で使用する各種パネルを保持するクラス.
 */
public class LogSearcherPanels {
		
	/**
	 * 検索パネル.
	 */
	private SearchPanel searchPanel;
	
	/**
	 * ログインデックスパネル.
	 */
	private LogIndexPanel logIndexPanel;
	
	/**
	 * 検索パネルを取得する.
	 * 
	 * @return 検索パネル
	 */
	public SearchPanel getSearchPanel()
	{
		// Holder shared by the panels so each can reach the other. Both fields are null until
		// LogSearcher.createPanels calls the setters.
		return this.searchPanel;	
	}
	
	/**
	 * 検索パネルを設定する.
	 * 
	 * @param searchPanel 検索パネル
	 */
	public void setSearchPanel(SearchPanel searchPanel)
	{
		this.searchPanel = searchPanel;	
	}

	
	/**
	 * ログインデックスパネルを取得する.
	 * 
	 * @return ログインデックスパネル
	 */
	public LogIndexPanel getLogIndexPanel()
	{
		return logIndexPanel;	
	}
	
	/**
	 * ログインデックスパネルを設定する.
	 * 
	 * @param logIndexPanel ログインデックスパネル
	 */
	public void setLogIndexPanel(LogIndexPanel logIndexPanel)
	{
		this.logIndexPanel = logIndexPanel;	
	}

}
