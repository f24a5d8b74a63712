/*
 * Handles the next-match button by asking the log text panel held by LogTextPanels to run its
 * keyword search with the flag true.
 */
package voss.configurator.ui.logsearcher.Event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import voss.configurator.ui.logsearcher.view.LogTextPanels;

/**
 * 次ボタン押下時処理
 */
public class NextKeywordButtonSubmit implements ActionListener {

    /**
     * LogTextPanels
     */
    private LogTextPanels logTextPanels;

    /**
     * コンストラクタ
     * @param logTextPanels  LogTextPanels
     */
    public NextKeywordButtonSubmit(LogTextPanels logTextPanels) {
        this.logTextPanels = logTextPanels;
    }

    /**
     * キーワード検索を行う
     * @param e  ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // The flag is true here and false in BackKeywordButtonSubmit, so the two buttons differ
        // only in this argument.
        logTextPanels.getLogTextPanel().doFind(true);
    }
}
