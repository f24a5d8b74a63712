/*
 * Handles the highlight button by redrawing keyword highlights across the whole text of the
 * current log text panel.
 */
package voss.configurator.ui.logsearcher.Event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import voss.configurator.ui.logsearcher.view.LogTextPanels;

/**
 * ハイライトボタン押下時処理
 */
public class HighlightButtonSubmit implements ActionListener {

    /**
     * LogTextPanels
     */
    private LogTextPanels logTextPanels;

    /**
     * コンストラクタ
     * @param logTextPanels  LogTextPanels
     */
    public HighlightButtonSubmit(LogTextPanels logTextPanels) {
        this.logTextPanels = logTextPanels;
    }

    /**
     * ログ全文のキーワードハイライトを行う
     * @param e  ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // Clearing runs first so that each press starts from no highlight before every keyword
        // occurrence is marked.
        logTextPanels.getLogTextPanel().clearHighLight();
        logTextPanels.getLogTextPanel().setKeywordAllHighlight();
    }
}
