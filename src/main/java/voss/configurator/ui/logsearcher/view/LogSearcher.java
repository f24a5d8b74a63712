/*
 * Starts the log search client. main loads a properties file into system properties, sets the look
 * and feel, and opens a centred frame with the search panel above the log index panel. The
 * constructor also asks SearcherSingleton for a searcher, which connects to the server; a login or
 * I/O failure shows an error dialog and ends the process. The properties must be loaded first,
 * because the server host and the look and feel are read from them.
 */
package voss.configurator.ui.logsearcher.view;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.logsearcher.model.SessionLogList;
import voss.configurator.ui.logsearcher.Event.LogSearcherWindowClosing;
import voss.configurator.ui.logsearcher.server.SearcherSingleton;
import voss.configurator.util.PropertiesFileLoader;

public class LogSearcher extends JFrame {

	private static final long serialVersionUID = 1L;

	// ログ出力
    private static final Log log = LogFactory.getLog(LogSearcher.class);
	
	/**
	 * AAAエラーダイアログのプロパティキー.
	 */
	private static final String AAA_LOGIN_ERROR_DIALOG = "AAALogIn.dialog.";

	private static final int FRAME_WIDTH = 600;

	private static final int FRAME_HEIGHT = 600;

	/**
	 * コンストラクタ.
	 */
	public LogSearcher()
	{
		setTitle(LogSearcherMessages.getString("LogSearcher.title"));

		// フレームの位置と大きさを画面解像度で設定する
		int screenhWidth = getToolkit().getScreenSize().width;
		int screenhHeight = getToolkit().getScreenSize().height;
		// This centres the frame, e.g. on a 1920x1080 screen x = (1920-600)/2 = 660 and y =
		// (1080-600)/2 = 240.
		int x = (screenhWidth - FRAME_WIDTH) / 2;
		int y = (screenhHeight - FRAME_HEIGHT) / 2;
		setBounds(x, y, FRAME_WIDTH, FRAME_HEIGHT);

		/* 上下スプリットペイン */
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		LogSearcherPanels panels = this.createPanels();

		splitPane.setTopComponent(panels.getSearchPanel());
		splitPane.setBottomComponent(panels.getLogIndexPanel());

		/* ウィンドウリスナーの追加 */
		this.addWindowListener(new LogSearcherWindowClosing(this));

		add(splitPane, BorderLayout.CENTER);

		// サーバーへのログイン
		try {
			// The result is not used here; the call connects and logs in at startup, and
			// SearcherSingleton keeps the searcher for later calls.
			SearcherSingleton.getSearcher();
		} catch(IntegratedAAAException e) {
			JOptionPane.showMessageDialog(
					this,
					LogSearcherMessages.getString(AAA_LOGIN_ERROR_DIALOG + e.getMessage() + ".message"),
					LogSearcherMessages.getString("AAALogIn.dialog.title"),
					JOptionPane.ERROR_MESSAGE
			);
			System.exit(-1);

		} catch(IOException e) {
			JOptionPane.showMessageDialog(
					this,
					LogSearcherMessages.getString("AAALogIn.dialog.ioerror.message"),
					LogSearcherMessages.getString("AAALogIn.dialog.title"),
					JOptionPane.ERROR_MESSAGE
			);
			System.exit(-1);
		}
	}

	
	/**
	 * ログ調査パネルを生成する.
	 * @return ログ調査パネル
	 */
	private LogSearcherPanels createPanels()
	{
		/* ログのリスト */
		SessionLogList sessionLogList = new SessionLogList();

		/* ログ調査パネル */
		LogSearcherPanels panels = new LogSearcherPanels();

		/* ログ一覧表示パネル */
		LogIndexPanel logIndexPanel = new LogIndexPanel(sessionLogList, panels);

		/* 検索パネル */
		SearchPanel searchPanel = new SearchPanel(sessionLogList, panels);

		// Both panels go into the holder before either createPanel runs, because each panel and
		// its listeners receive that same holder.
		panels.setLogIndexPanel(logIndexPanel);
		panels.setSearchPanel(searchPanel);

		panels.getLogIndexPanel().createPanel();
		panels.getSearchPanel().createPanel();

		return panels;
	}

	
	/**
	 * ログ調査クライアントのエントリポイント.
	 * 
	 * @param args <b>設定ファイルパス</b>
	 * ログ調査クライアント用の設定ファイルの絶対パスを指定してください。
	 */
	public static void main(String[] args) {
		log.debug("start");

		try {
			if(args.length > 0) {
				/* 設定ファイルの設定 */
				PropertiesFileLoader propertiesFileLoader = new PropertiesFileLoader(args[0]);
				propertiesFileLoader.setSystemProperties();
			} else {
				// A missing argument is caught below like any other load error: it is printed and
				// the process ends with -1.
				throw new IllegalArgumentException("set properties file path to argument.");
			}

		} catch(Throwable e) {
			System.err.println(e.toString());
			System.exit(-1);
		}

		try {
			// ルックアンドフィールを変更する
			UIManager.setLookAndFeel(System.getProperty("logsearcher.client.lookAndFeel"));

		} catch (Exception e) {
			// A look and feel that cannot be set is only printed, and Swing keeps its current look
			// and feel.
			e.printStackTrace();
		}

		/* ログ調査フレームの作成 */
		LogSearcher logSearch = new LogSearcher();
		logSearch.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		logSearch.setVisible(true);
	}
}
