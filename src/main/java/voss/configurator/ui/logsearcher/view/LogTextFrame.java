/*
 * Opens a window for one session log, with the keyword highlight panel above the log text panel in
 * a vertical split. The title shows the user IP address, user name, node name, task ID and user
 * type, each after its message label. Both panels share one LogTextPanels holder. The holder is
 * filled before either createPanel call, so the listeners created there get a holder that already
 * names both panels.
 */
package voss.configurator.ui.logsearcher.view;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

import voss.configurator.logsearcher.model.SessionLog;

/**
 * ログテキストダイアログ
 * <p>
 * ログを表示するダイアログ
 */
public class LogTextFrame extends JFrame {

    private static final long serialVersionUID = 1L;
	
    private static final String TITLE = "LogTextFrame.title";
    private static final String TITLE_SUB = "LogTextFrame.titleSub.";
	
    private final int FRAME_WIDTH =  600;
    private final int FRAME_HEIGHT =  600;

	
    /**
     * コンストラクタ
     * 
     * @param sessionLog 表示するセッションログ
     */
    public LogTextFrame(SessionLog sessionLog) {
		// タイトル設定
    	StringBuffer sb = new StringBuffer();
		sb.append(LogSearcherMessages.getString(TITLE_SUB
				+ "userIpAddress")+ sessionLog.getUserIpAddress());
		sb.append(" " + LogSearcherMessages.getString(TITLE_SUB
				+ "userName")+ sessionLog.getUserName());
		sb.append(" " + LogSearcherMessages.getString(TITLE_SUB
				+ "nodeName")+ sessionLog.getNodeName());
		sb.append(" " + LogSearcherMessages.getString(TITLE_SUB 
				+ "taskId")+ sessionLog.getTaskId());
		sb.append(" " + LogSearcherMessages.getString(TITLE_SUB 
				+ "userType")+ sessionLog.getUserType());
        setTitle(LogSearcherMessages.getString(TITLE) + "【" + sb.toString() + "】");

    	// フレームの位置と大きさを画面解像度で設定する
        int screenhWidth = getToolkit().getScreenSize().width;
        int screenhHeight = getToolkit().getScreenSize().height;

        // The +30 offset puts this frame 30 pixels right of and below the centred position of the
        // main frame, which has the same size, e.g. x = (1920-600)/2 + 30 = 690 on a screen 1920
        // pixels wide.
        int x = (screenhWidth - FRAME_WIDTH)/2 + 30;
        int y = (screenhHeight - FRAME_HEIGHT)/2 + 30;

        setBounds(x,y,FRAME_WIDTH,FRAME_HEIGHT);

		/* 上下スプリットペイン */
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		
		LogTextPanels logTextPanels = this.createPanels(sessionLog);
		// The text is set only after createPanels has built the text panel.
		logTextPanels.getLogTextPanel().setLogText(sessionLog);
		
		splitPane.setTopComponent(logTextPanels.getKeyWordHighlightPanel());
		splitPane.setBottomComponent(logTextPanels.getLogTextPanel());

		add(splitPane, BorderLayout.CENTER);
    }
    

	/**
	 * ログテキストパネルを生成する.
	 * 
	 * @return ログテキストパネル
	 */
	private LogTextPanels createPanels(SessionLog sessionLog)
	{
		LogTextPanels logTextPanels = new LogTextPanels();
		
		LogTextPanel logTextPanel = new LogTextPanel(sessionLog, logTextPanels);
		KeyWordHighlightPanel keyWordHighlightPanel = 
			new KeyWordHighlightPanel(logTextPanels);
		
		logTextPanels.setLogTextPanel(logTextPanel);
		logTextPanels.setKeyWordHighlightPanel(keyWordHighlightPanel);

		logTextPanels.getLogTextPanel().createPanel();
		logTextPanels.getKeyWordHighlightPanel().createPanel();

		return logTextPanels;
	}
}
