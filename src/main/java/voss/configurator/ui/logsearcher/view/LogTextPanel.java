package voss.configurator.ui.logsearcher.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;

import voss.configurator.accessmanagement.UserLogWriter;
import voss.configurator.logsearcher.model.ContentLog;
import voss.configurator.logsearcher.model.SessionLog;

public class LogTextPanel extends JPanel {
	private static final long serialVersionUID = 1L;

    private static final Map<String, String> REPLACEMENT_MAP = new HashMap<String, String>();
    private static final String SESSION_LOG = "LogTextPanel.sessionLog."; //$NON-NLS-1$
    private static final String LOG_TEXT_PANEL_TITLE = "LogTextPanel.title"; //$NON-NLS-1$
    private static final String DIALOG_TITLE = "LogTextPanel.keyword.dialog.title"; //$NON-NLS-1$
    private static final String DIALOG_MESSAGE = "LogTextPanel.keyword.dialog.message."; //$NON-NLS-1$
	private final Highlighter.HighlightPainter highlightPainterAll = 
		new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
	private final Highlighter.HighlightPainter highlightPainterSingle = 
		new DefaultHighlighter.DefaultHighlightPainter(Color.CYAN);
	private SessionLog sessionLog;
	private LogTextPanels logTextPanels;
	private JScrollPane scrollPane;
	private JTextArea logTextArea;
	private int startPosition = 0;
	private int endPosition = 0;
	
	static {
        REPLACEMENT_MAP.put("\u0000","[NUL]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0001","[SOH]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0002","[STX]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0003","[ETX]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0004","[EOT]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0005","[ENQ]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0006","[ACK]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0007","[BEL]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0009","[HT]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\n","");// //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u000B","[VT]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u000C","[NP]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\r","") ;// //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u000E","[SO]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u000F","[SI]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0010","[DLE]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0011","[DC1]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0012","[DC2]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0013","[DC3]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0014","[DC4]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0015","[NAK]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0016","[SYN]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0017","[ETB]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0018","[CAN]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u0019","[EM]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u001A","[SUB]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u001B","[ESC]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u001C","[FS]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u001D","[GS]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u001E","[RS]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u001F","[US]"); //$NON-NLS-1$ //$NON-NLS-2$
        REPLACEMENT_MAP.put("\u007F","[DEL]"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * コンストラクタ
	 */
	public LogTextPanel(final SessionLog sessionLog, final LogTextPanels logTextPanels) {
		this.sessionLog = sessionLog;
		this.logTextPanels = logTextPanels;
	}
	
	public void createPanel() {
		final StringBuffer sb = new StringBuffer();
		sb.append(LogSearcherMessages.getString(SESSION_LOG + "userIpAddress") + sessionLog.getUserIpAddress()); //$NON-NLS-1$
		sb.append("　" + LogSearcherMessages.getString(SESSION_LOG + "userName") + sessionLog.getUserName()); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("　" + LogSearcherMessages.getString(SESSION_LOG + "nodeName" ) + sessionLog.getNodeName()); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("　" + LogSearcherMessages.getString(SESSION_LOG + "taskId") + sessionLog.getTaskId()); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("　" + LogSearcherMessages.getString(SESSION_LOG + "userType") + sessionLog.getUserType()); //$NON-NLS-1$ //$NON-NLS-2$
		final JLabel label = new JLabel(sb.toString());
		
		// テキストエリア
		logTextArea = new JTextArea();
		logTextArea.setEditable(false);
		logTextArea.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 12)); //$NON-NLS-1$
		scrollPane = new JScrollPane(logTextArea);
		scrollPane.setRowHeaderView( new LineNumberView(logTextArea));
		
		setBorder(new TitledBorder(LogSearcherMessages.getString(LOG_TEXT_PANEL_TITLE)));
		setLayout(new BorderLayout());
		add(label, BorderLayout.PAGE_START);
		add(scrollPane, BorderLayout.CENTER);
	}
	
	public void setLogText(SessionLog sessionLog) {
		final List<ContentLog> contentLogs = sessionLog.getContentLogs();
		for ( ContentLog contentLog : contentLogs ) {
			if ( UserLogWriter.SEND_DIRECTION.equals(contentLog.getDirection()) ) continue;
			logTextArea.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(contentLog.getUpdateTime())); //$NON-NLS-1$
			logTextArea.append(" " + getSpacePadding(contentLog.getDirection(), 10)); //$NON-NLS-1$
			logTextArea.append(" " + this.transformContent(contentLog.getContent())); //$NON-NLS-1$
			logTextArea.append("\n"); //$NON-NLS-1$
		}
		logTextArea.setCaretPosition(0);
	}
	
	private String transformContent(String content) {
		// ASCII文字列はそのまま表示し、範囲外の場合は[0xコード番号]に置換
        final StringBuffer contentBuffer = new StringBuffer();
        byte[] bytes = content.getBytes();
        for ( int i = 0; i < bytes.length; i++ ) {
            int c = (0xFF & bytes[i]);
            if ( 0x80 <= c ) {
                contentBuffer.append("[0x" + Integer.toHexString(c) + "]"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                contentBuffer.append((char)c);
            }
        }
        
        // 制御文字の置換
        String replaceContent = contentBuffer.toString();
        for ( Map.Entry<String, String> each : REPLACEMENT_MAP.entrySet() ) {
            replaceContent = replaceContent.replaceAll(each.getKey(), each.getValue());
        }
        
        return replaceContent;
	}

	private String getSpacePadding(String value, int digit) {
		int length = value.length();
		StringBuffer sb = new StringBuffer();
		sb.append(value);
		for ( int i = length; i < digit; i++) {
			sb.append(" "); //$NON-NLS-1$
		}
		return sb.toString();
	}
	
	public void setKeywordAllHighlight() {
		String pattern = logTextPanels.getKeyWordHighlightPanel().getHighlightKeyword();
		if (pattern == null) return;
		if (logTextArea.getLineCount() == 0) return;

		Highlighter hilite;
		Document doc;
		try {  
			hilite = logTextArea.getHighlighter();  
			doc = logTextArea.getDocument();
			String text = doc.getText(0, doc.getLength());
			Pattern p = Pattern.compile(pattern, 2);
			Matcher m = p.matcher(text);
			while (m.find()) {
				m.start();
				hilite.addHighlight(m.start(), m.end(), highlightPainterAll);
			}
		}catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	public void doFind(boolean isNextButtonEvent) {
		String pattern = logTextPanels.getKeyWordHighlightPanel().getHighlightKeyword();
		if (pattern == null) return;
		if (logTextArea.getLineCount() == 0) return;
		clearHighLight(); // start時初期化
		
		Highlighter hilite;
		Document doc;
		try {  
			hilite = logTextArea.getHighlighter();  
			doc = logTextArea.getDocument();
			String text = doc.getText(0, doc.getLength());
			Pattern p = Pattern.compile(pattern, 2);
			Matcher m = p.matcher(text);
			if( m.find() ){
				if ( isNextButtonEvent ) {
					// Nextボタン押下
					setNextKeywordHighLight(hilite, m);
				} else {
					setBackKeywordHighlight(hilite, doc, m);
				}
                Rectangle r = logTextArea.modelToView(m.end());
                logTextArea.scrollRectToVisible(r);
			} else {
				JOptionPane.showMessageDialog(this.getRootPane(), 
						LogSearcherMessages.getString(DIALOG_MESSAGE+"notFound"),  //$NON-NLS-1$
						LogSearcherMessages.getString(DIALOG_TITLE),  //$NON-NLS-1$
						JOptionPane.INFORMATION_MESSAGE
						);
				return;
			}

		}catch (BadLocationException e) {
			e.printStackTrace();
		}
		setKeywordAllHighlight();
		repaint(); 
	}

	private void setNextKeywordHighLight(Highlighter hilite, Matcher m) throws BadLocationException {
		boolean result =  m.find(endPosition);
		if (!result) {
			JOptionPane.showMessageDialog(this.getRootPane(), 
					LogSearcherMessages.getString(DIALOG_MESSAGE+"end"),  //$NON-NLS-1$
					LogSearcherMessages.getString(DIALOG_TITLE),  //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE
			);
			m.find(0);
		}
		hilite.addHighlight(m.start(), m.end(), highlightPainterSingle);
		this.startPosition = m.start();
		this.endPosition = m.end();
	}
	
	private void setBackKeywordHighlight(Highlighter hilite, Document doc, Matcher m) throws BadLocationException {
		boolean result =  m.find(0);
		int nextStartPosition = -1; 
		while (result && m.start() < startPosition ) {
			nextStartPosition = m.start();
			result =  m.find(m.end());
		}
		if (nextStartPosition == -1) {
			startPosition = doc.getLength();
			endPosition = doc.getLength();
			setBackKeywordHighlight(hilite, doc, m);
			JOptionPane.showMessageDialog(this.getRootPane(), 
					LogSearcherMessages.getString(DIALOG_MESSAGE+"top"),  //$NON-NLS-1$
					LogSearcherMessages.getString(DIALOG_TITLE),  //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE
			);
		} else {
			m.find(nextStartPosition);
			this.startPosition = nextStartPosition;
			this.endPosition = m.end();
			hilite.addHighlight(m.start(), m.end(), highlightPainterSingle);
		}
	}
	
	public void clearHighLight() {
		Highlighter hilite = logTextArea.getHighlighter();
		Highlighter.Highlight[] hilites = hilite.getHighlights();
		for (int i=0; i<hilites.length; i++) {
			if (hilites[i].getPainter() instanceof DefaultHighlighter.DefaultHighlightPainter) {
				hilite.removeHighlight(hilites[i]);
			}
		}
	}
	
}
