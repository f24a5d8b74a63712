/*
 * Builds a titled panel with a keyword field and highlight, back, next and clear buttons, and
 * turns the typed keywords into one pattern. Each button listener gets the shared LogTextPanels
 * holder and works through it. The owner must call createPanel before getHighlightKeyword, because
 * the text field is only created there.
 */
package voss.configurator.ui.logsearcher.view;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import voss.configurator.ui.logsearcher.Event.BackKeywordButtonSubmit;
import voss.configurator.ui.logsearcher.Event.HighlightButtonSubmit;
import voss.configurator.ui.logsearcher.Event.HighlightClearButtonSubmit;
import voss.configurator.ui.logsearcher.Event.NextKeywordButtonSubmit;

/**
 * ログテキスト部分のキーワード強調・削除・強調ジャンプ用ボタンを配置するパネル。
 */
public class KeyWordHighlightPanel extends JPanel {

    private static final long serialVersionUID = 1L;
	
    private final String Title 
		= LogSearcherMessages.getString("KeyWordHighlightPanel.title");
    /**
     * These are message key prefixes; the label or button name is appended, e.g. BUTTON + "next"
     * gives KeyWordHighlightPanel.button.next.
     */
    private final String LABEL = "KeyWordHighlightPanel.lable.";
    private final String BUTTON = "KeyWordHighlightPanel.button.";

	
	/**
	 * LogTextPanelsオブジェクト
	 */
	private LogTextPanels logTextPanels;
	
	/**
	 * キーワード
	 */
	private JTextField HighlightKeyword;		


	/**
	 * コンストラクタ。
	 */
	public KeyWordHighlightPanel(LogTextPanels logTextPanels) {
		this.logTextPanels = logTextPanels;
	}

	
	/**
	 * パネルの作成を行う。
	 */
	public void createPanel()
	{
		JPanel panel = new JPanel();

		JLabel label = new JLabel(LogSearcherMessages.getString(LABEL+"keyword"));
		panel.add(label);

		// キーワード入力欄
		HighlightKeyword = new JTextField();
		HighlightKeyword.setColumns(10);
		panel.add(HighlightKeyword);
		
		
		// キーワード強調ボタン
		JButton button = new JButton(LogSearcherMessages.getString(BUTTON+"highlight"));
		button.setMnemonic(KeyEvent.VK_H);
		button.addActionListener(new HighlightButtonSubmit(logTextPanels));		
		panel.add(button);

		
		// 前キーワードボタン
		button = new JButton(LogSearcherMessages.getString(BUTTON+"back"));
		button.setMnemonic(KeyEvent.VK_B);
		button.addActionListener(new BackKeywordButtonSubmit(logTextPanels));
		panel.add(button);
		
		
		// 次キーワードボタン
		button = new JButton(LogSearcherMessages.getString(BUTTON+"next"));
		button.setMnemonic(KeyEvent.VK_N);
		button.addActionListener(new NextKeywordButtonSubmit(logTextPanels));
		panel.add(button);
		
		
		// 強調クリアボタン
		button = new JButton(LogSearcherMessages.getString(BUTTON+"clear"));
		button.setMnemonic(KeyEvent.VK_C);
		button.addActionListener(new HighlightClearButtonSubmit(logTextPanels));
		panel.add(button);

		this.setBorder(new TitledBorder(Title));
		this.add(panel);
	}
	
	
	/**
	 * キーワード強調用のキーワードを取得する。
	 * <p>
	 * 空白区切りのキーワードをAnd検索のキーワードフォーマットに
	 * 変換したものを返す。
	 * 空の場合はnullが返る。
	 * 
	 * @return キーワード
	 */
	public String getHighlightKeyword()
	{
		// キーワード指定なし
		if(HighlightKeyword.getText().length() == 0) return null;
		
		// 空白で区切ったキーワードを取得
		String[] keywords = HighlightKeyword.getText().split(" ");
		// The keywords are joined with .* so they must appear in the typed order, e.g. "error
		// port" becomes "error.*port".
		StringBuffer keyword = new StringBuffer();
		
		// This applies when the field holds only spaces: split drops trailing empty strings and
		// leaves an empty array, so null is returned, as for an empty field.
		if(keywords.length <= 0) return null;
		
		keyword.append(keywords[0]);
		// Two spaces in a row give an empty element, so "a  b" becomes "a.*.*b".
		for(int i=1; i < keywords.length; i++)
			keyword.append(".*" + keywords[i]);
		
		return keyword.toString();
	}
	
}
