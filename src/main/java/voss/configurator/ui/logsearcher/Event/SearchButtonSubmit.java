/*
 * Runs a log index search when the search button is pressed and publishes the result to the shared
 * SessionLogList. actionPerformed first checks the start/end range from the SearchPanel, then
 * passes the panel's SearchQuery to the searcher from SearcherSingleton. It sorts the returned
 * sessions by update time, newest first. Errors are reported in dialogs anchored to the search
 * panel. Whatever the outcome, the list is replaced in a finally block, so a failed or rejected
 * search leaves it empty.
 */
package voss.configurator.ui.logsearcher.Event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.logsearcher.ISearcher;
import voss.configurator.logsearcher.model.SearchQuery;
import voss.configurator.logsearcher.model.SessionLog;
import voss.configurator.logsearcher.model.SessionLogList;
import voss.configurator.ui.logsearcher.server.SearcherSingleton;
import voss.configurator.ui.logsearcher.view.LogSearcherMessages;
import voss.configurator.ui.logsearcher.view.LogSearcherPanels;

/**
 * 検索ボタン押下時処理
 */
public class SearchButtonSubmit implements ActionListener {

    /**
     * log:Log
     */
    private static final Log log = LogFactory.getLog(SearchButtonSubmit.class);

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
     * 検索範囲のリミット値 24時間
     */
    private static final int SEARCH_DATE_RANGE_LIMIT = 24 * 60 * 60 * 1000;

    /**
     * SessionLogList
     */
    private SessionLogList sessionLogList;

    /**
     * LogSearcherPanels
     */
    private LogSearcherPanels panels;

    /**
     * コンストラクタ
     *
     * @param sessionLogList  SessionLogList
     * @param panels   LogSearcherPanels
     */
    public SearchButtonSubmit(SessionLogList sessionLogList, LogSearcherPanels panels) {
        this.sessionLogList = sessionLogList;
        this.panels = panels;
    }

    /**
     * 検索を実行する
     *
     * @param e  ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // The query is read from the panel before any checks, and the range is read separately
        // from getSearchRangeDate.
        SearchQuery searchQuery = panels.getSearchPanel().getSearchQuery();
        // This list stays empty unless the searcher returns. The finally block publishes it on
        // every path, so early returns clear the displayed results.
        List<SessionLog> sessionLogs = new ArrayList<SessionLog>();

        try {
            Map<String, Date> searchRangeDate = panels.getSearchPanel().getSearchRangeDate();
            Date startDate = searchRangeDate.get("start");
            Date endDate = searchRangeDate.get("end");

            // Only a start strictly after the end is rejected, so equal start and end dates are
            // searched.
            if (startDate.after(endDate)) {
                JOptionPane.showMessageDialog(
                        panels.getSearchPanel().getRootPane(),
                        LogSearcherMessages.getString(SEARCH_ERORR_DIALOG + "afterStartData"),
                        LogSearcherMessages.getString(SEARCH_ERORR_DIALOG_TITLE),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A range of exactly 24 hours passes, and 24 hours plus one millisecond shows the
            // rangeOver message.
            if ((endDate.getTime() - startDate.getTime()) > SEARCH_DATE_RANGE_LIMIT) {
                JOptionPane.showMessageDialog(
                        panels.getSearchPanel().getRootPane(),
                        LogSearcherMessages.getString(SEARCH_ERORR_DIALOG + "rangeOver"),
                        LogSearcherMessages.getString(SEARCH_ERORR_DIALOG_TITLE),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            ISearcher searcher = SearcherSingleton.getSearcher();
            sessionLogs = searcher.searchLogForIndex(searchQuery);
            // 取得結果を降順でソートする
            Collections.sort(sessionLogs, new Comparator<SessionLog>() {
                public int compare(SessionLog log1, SessionLog log2) {
                    // The arguments are reversed (log2 against log1), giving descending order by
                    // update time, so the newest session comes first.
                    return log2.getUpdateTime().compareTo(log1.getUpdateTime());
                }
            });
        } catch (NotFoundRecordException e1) {
            // A missing record shows the exception's own text, while the other error paths use
            // resource keys.
            JOptionPane.showMessageDialog(
                    panels.getSearchPanel().getRootPane(),
                    e1.getMessage(),
                    LogSearcherMessages.getString(SEARCH_ERORR_DIALOG_TITLE),
                    JOptionPane.ERROR_MESSAGE);
            // These returns still run the finally block. sessionLogs is empty here unless the
            // searcher had already returned before the exception.
            return;
        } catch (IntegratedAAAException e1) {
            JOptionPane.showMessageDialog(
                    panels.getSearchPanel().getRootPane(),
                    LogSearcherMessages.getString("AAALogIn.dialog.message"),
                    LogSearcherMessages.getString("AAALogIn.dialog.title"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        } catch (Exception e1) {
            // Only unexpected errors are logged, and the user sees the generic "mistake" message.
            log.error("Log search error", e1);
            JOptionPane.showMessageDialog(
                    panels.getSearchPanel().getRootPane(),
                    LogSearcherMessages.getString(SEARCH_ERORR_DIALOG + "mistake"),
                    LogSearcherMessages.getString(SEARCH_ERORR_DIALOG_TITLE),
                    JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // 検索結果は処理の終わりに必ず設定しておく
            sessionLogList.setSessionLogs(sessionLogs);
        }
    }
}
