/*
 * Handles the previous-match button by asking the log text panel held by LogTextPanels to run its
 * keyword search with the flag false.
 */
package voss.configurator.ui.logsearcher.Event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import voss.configurator.ui.logsearcher.view.LogTextPanels;

/**
 * 前ボタン押下時処理
 */
public class BackKeywordButtonSubmit implements ActionListener {

    /**
     * LogTextPanels
     */
    private LogTextPanels logTextPanels;

    /**
     * コンストラクタ
     * @param logTextPanels  LogTextPanels
     */
    public BackKeywordButtonSubmit(LogTextPanels logTextPanels) {
        this.logTextPanels = logTextPanels;
    }

    /**
     * キーワード検索を行う
     * @param e  ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // The panel is looked up on every press rather than cached. The flag is false here and
        // true in NextKeywordButtonSubmit, so the two buttons differ only in this argument.
        logTextPanels.getLogTextPanel().doFind(false);
    }
}
