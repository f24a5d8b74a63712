/*
 * Handles the clear button by removing all keyword highlights from the log text panel currently
 * held by LogTextPanels.
 */
package voss.configurator.ui.logsearcher.Event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import voss.configurator.ui.logsearcher.view.LogTextPanels;

/**
 * クリアボタン押下時処理
 */
public class HighlightClearButtonSubmit implements ActionListener {

    /**
     * LogTextPanels
     */
    private LogTextPanels logTextPanels;

    /**
     * コンストラクタ
     * @param logTextPanels  LogTextPanels
     */
    public HighlightClearButtonSubmit(LogTextPanels logTextPanels) {
        this.logTextPanels = logTextPanels;
    }

    /**
     * ログ全文のキーワードハイライトをクリアする
     * @param e  ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
            // The panel is fetched at press time, so the clear acts on whichever log text panel
            // LogTextPanels holds at that moment.
            logTextPanels.getLogTextPanel().clearHighLight();
    }
}
