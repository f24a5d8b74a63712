/*
 * Asks for confirmation when the log search window is being closed and uses the answer to decide
 * whether the close goes ahead. The choice is applied by switching the frame's default close
 * operation.
 */
package voss.configurator.ui.logsearcher.Event;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import voss.configurator.ui.logsearcher.view.LogSearcher;
import voss.configurator.ui.logsearcher.view.LogSearcherMessages;

/**
 * ログ検索ウインドウを閉じる際の処理
 */
public class LogSearcherWindowClosing extends WindowAdapter {

    /**
     * ダイアログタイトル
     */
    private static final String DIALOG_TITLE = "LogSearcherWindowClosing.title";

    /**
     * ダイアログメッセージ
     */
    private static final String DIALOG_MESSAGE = "LogSearcherWindowClosing.message";

    /**
     * ログ検索ウィンドウ
     */
    private LogSearcher logSearcher;

    /**
     * ログ検索ウインドウを閉じる際の処理のコンストラクタ
     *
     * @param logSearcher ログ検索ウィンドウ
     */
    public LogSearcherWindowClosing(LogSearcher logSearcher) {
        this.logSearcher = logSearcher;
    }

    /**
     * ウィンドウを閉じる際の処理
     *
     * @param e ウィンドウイベント
     */
    @Override
    public void windowClosing(WindowEvent e) {
        // A JFrame runs its window listeners before applying its default close operation, so the
        // value set below decides the outcome of this very close request.
        int yesNo = JOptionPane.showConfirmDialog(
                logSearcher,
                LogSearcherMessages.getString(DIALOG_MESSAGE),
                LogSearcherMessages.getString(DIALOG_TITLE),
                JOptionPane.YES_NO_OPTION);

        // Only an explicit Yes exits the application. No, or dismissing the dialog
        // (CLOSED_OPTION), keeps the window open.
        if (yesNo == JOptionPane.YES_OPTION) {
            logSearcher.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        } else {
            logSearcher.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        }
    }
}
