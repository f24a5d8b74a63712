/*
 * Opens a log viewer window when a row of the log index table is double-clicked. The selected row
 * index picks a SessionLog from the shared SessionLogList, and the click is first recorded through
 * the searcher's view log. Its content logs are then loaded and attached to that SessionLog before
 * a LogTextFrame is built from it. Failures to load are reported in dialogs anchored to the search
 * panel, with authentication errors, missing records and all other errors each given their own
 * message.
 */
package voss.configurator.ui.logsearcher.Event;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.logsearcher.ISearcher;
import voss.configurator.logsearcher.model.SessionLog;
import voss.configurator.logsearcher.model.SessionLogList;
import voss.configurator.ui.logsearcher.server.SearcherSingleton;
import voss.configurator.ui.logsearcher.view.LogSearcherMessages;
import voss.configurator.ui.logsearcher.view.LogSearcherPanels;
import voss.configurator.ui.logsearcher.view.LogTextFrame;

/**
 * ログ一覧のマウスクリック時処理
 */
public class LogIndexClicked extends MouseAdapter {

    /**
     * logger
     */
    private static Log log = LogFactory.getLog(LogIndexClicked.class);

    /**
     * AAA認証エラー
     */
    private static final String AAA_LOGIN_ERROR_DIALOG = "AAALogIn.dialog.";

    /**
     * 検索エラーダイアログタイトル
     */
    private static final String SEARCH_ERORR_DIALOG_TITLE = "SearchButtonSubmit.errorDialog.title";

    /**
     * 検索エラーダイアログ
     */
    private static final String SEARCH_ERORR_DIALOG = "SearchButtonSubmit.errorDialog.message.";

    /**
     * SessionLogList
     */
    private SessionLogList sessionLogList;

    /**
     * LogSearcherPanels
     */
    private LogSearcherPanels logSearcherPanels;

    /**
     * コンストラクタ
     *
     * @param sessionLogList  SessionLogList
     * @param logSearcherPanels  LogSearcherPanels
     */
    public LogIndexClicked(SessionLogList sessionLogList, LogSearcherPanels logSearcherPanels) {
        this.sessionLogList = sessionLogList;
        this.logSearcherPanels = logSearcherPanels;
    }

    /**
     * ログ一覧からの画面起動
     *
     * @param event  MouseEvent
     */
    @Override
    public void mouseClicked(MouseEvent event) {

        // Only a click count of exactly 2 opens a viewer, so single and triple clicks do nothing
        // here.
        if (event.getClickCount() == 2) {
            JTable logIndexTable = logSearcherPanels.getLogIndexPanel().getLogIndexTable();
            // The table's selected row index is used directly as the list position, so table rows
            // must be in the same order as the SessionLogList.
            SessionLog sessionLog = sessionLogList.getSessionLog(logIndexTable.getSelectedRow());

            try {
                // ログ閲覧書き込み
                SearcherSingleton.getSearcher().writeViewLog(sessionLog);
            } catch (Exception e) {
                // A failure to record the view is logged and dropped, so the viewer still opens.
                log.fatal("", e);
            }

            try {
                ISearcher searcher = SearcherSingleton.getSearcher();
                // Content logs are stored on the SessionLog before the frame is created, so the
                // frame gets the loaded text when it is built.
                sessionLog.setContentLogs(searcher.searchContentLogs(sessionLog.getSessionId(), sessionLog.getNodeName()));

                LogTextFrame logTextFrame = new LogTextFrame(sessionLog);
                // DISPOSE_ON_CLOSE releases only this viewer when it is closed, leaving the search
                // window running.
                logTextFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                logTextFrame.setVisible(true);
            } catch (IntegratedAAAException e) {
                // The searcher threw IntegratedAAAException, which is reported with the AAALogIn
                // dialog keys rather than the search error keys.
                JOptionPane.showMessageDialog(
                        logSearcherPanels.getSearchPanel().getRootPane(),
                        LogSearcherMessages.getString("AAALogIn.dialog.message"),
                        LogSearcherMessages.getString("AAALogIn.dialog.title"),
                        JOptionPane.ERROR_MESSAGE);
            } catch (NotFoundRecordException e) {
                // For a missing record the exception's own message is shown instead of a resource
                // string.
                JOptionPane.showMessageDialog(
                        logSearcherPanels.getSearchPanel().getRootPane(),
                        e.getMessage(),
                        LogSearcherMessages.getString(SEARCH_ERORR_DIALOG_TITLE),
                        JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                // Only this generic path is logged. Its message key is SEARCH_ERORR_DIALOG with
                // "mistake" appended, the same key SearchButtonSubmit uses.
                log.error("Log search error", e);
                JOptionPane.showMessageDialog(
                        logSearcherPanels.getSearchPanel().getRootPane(),
                        LogSearcherMessages.getString(SEARCH_ERORR_DIALOG + "mistake"),
                        LogSearcherMessages.getString(SEARCH_ERORR_DIALOG_TITLE),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        // Runs for every click, including ones that opened a viewer.
        super.mouseClicked(event);
    }
}
