/*
 * Keeps the start and end date combo boxes of the search range consistent when one of them
 * changes. actionPerformed reads both dates from the SearchPanel and uses the action command to
 * choose the start-change or end-change path. That path pulls back a day that no longer matches
 * the day box text, then moves the other date to the same day (or one day past it). It then
 * rebuilds both day lists with createDayList and writes all selections through change. All six
 * combo boxes come in through setters and must be set before the first event, and change detaches
 * this listener from all six while it updates them.
 */
package voss.configurator.ui.logsearcher.Event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.ui.logsearcher.view.SearchPanel;

/**
 * ログ検索日付フィールドComboBox変更時の処理クラス
 */
public class DateChangeListener implements ActionListener {

    /**
     * 指定した値のリストモデルを作成する
     *
     * @param start 開始数値
     * @param end 終了数値
     * @return 値のリストモデル
     */
    public static ComboBoxModel createNumberList(int start, int end) {
        // Items are decimal strings, so later selections must also be strings made with
        // Integer.toString. For example, (1, 3) gives "1", "2", "3", and start greater than end
        // gives an empty model.
        Vector o = new Vector();
        for (int i = start; i <= end; i++) {
            o.add(Integer.toString(i));
        }
        return new DefaultComboBoxModel(o);
    }

    /**
     * 開始日付のComboBoxの日付リストを作成する
     *
     * @param year 年
     * @param month 月
     * @return 月の日表記のリスト
     */
    public static ComboBoxModel createDayList(int year, int month) {
        Calendar tmp = Calendar.getInstance();
        // month is the zero-based Calendar month, so month + 1 is the first day of the next month,
        // and a lenient Calendar rolls month 12 into January of the following year. Stepping back
        // one day lands on this month's last day. For example, month 1 (February) of a leap year
        // goes to March 1, then the 29th, so the list is "1".."29".
        tmp.set(year, month + 1, 1);
        tmp.add(Calendar.DATE, -1);
        return createNumberList(1, tmp.get(Calendar.DATE));
    }

    /**
     * log出力用
     */
    private static Log log = LogFactory.getLog(DateChangeListener.class);

    /**
     * 開始年用ComboBox
     */
    private JComboBox startYearComboBox;

    /**
     * 開始月用ComboBox
     */
    private JComboBox startMonthComboBox;

    /**
     * 開始日用ComboBox
     */
    private JComboBox startDayComboBox;

    /**
     * 終了年用ComboBox
     */
    private JComboBox endYearComboBox;

    /**
     * 終了月用ComboBox
     */
    private JComboBox endMonthComboBox;

    /**
     * 終了日用ComboBox
     */
    private JComboBox endDayComboBox;

    /**
     * SearchPanel
     */
    private SearchPanel searchPanel;

    /**
     * 検索範囲指定画面検索範囲エリアComboBox変更時の処理クラスコンストラクタ
     *
     * @param searchPanel SearchPanel
     */
    public DateChangeListener(SearchPanel searchPanel) {
        this.searchPanel = searchPanel;
    }

    /**
     * ComboBoxが変更された際の処理
     *
     * @param e  ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // The dates come from the panel's current values, which already reflect the change that
        // fired this event.
        log.debug("[" + e.getActionCommand() + "]");
        Calendar start = Calendar.getInstance();
        start.setTime(searchPanel.getSearchRangeDate().get("start"));

        Calendar end = Calendar.getInstance();
        end.setTime(searchPanel.getSearchRangeDate().get("end"));
        // When start is earlier than end but less than one day earlier (one day added passes end),
        // nothing is adjusted. Otherwise the added day is undone, and the start Calendar continues
        // unchanged.
        if (start.before(end)) {
            start.add(Calendar.DATE, 1);
            if (start.after(end)) {
                return;
            }
            start.add(Calendar.DATE, -1);
        }
        // Only an action command beginning with "Start" is treated as a start-date change. Any
        // other command, including JComboBox's default "comboBoxChanged", takes the end-date path.
        if (e.getActionCommand().startsWith("Start")) {
            startDateChangedAction(start, end);
        } else {
            endDateChangedAction(start, end);
        }
    }

    /**
     * 終了日付を変更した際の動作
     * 開始日付も必要に応じて変更する。
     * @param start 開始日付情報
     * @param end 終了日付情報
     */
    private void endDateChangedAction(Calendar start, Calendar end) {
        // changedCalendar is the same object as end, possibly moved back to the last day of the
        // previous month, and selectedDay is its day after that adjustment.
        Calendar changedCalendar = createChangedCalendar(false, end);
        int selectedDay = changedCalendar.get(Calendar.DATE);

        start.set(Calendar.YEAR, changedCalendar.get(Calendar.YEAR));
        start.set(Calendar.MONTH, changedCalendar.get(Calendar.MONTH));
        start.set(Calendar.DATE, selectedDay);

        // start now has the end's date but keeps its own time of day. If that time is not earlier
        // than the end's, the end moves back a day so start stays strictly before it.
        if (start.after(changedCalendar) || start.equals(changedCalendar)) {
            changedCalendar.add(Calendar.DATE, -1);
        }

        // The start model is built from the month just given to start, which is the end's chosen
        // month. change installs it in the end day box, and installs the model for
        // changedCalendar's month in the start day box.
        ComboBoxModel startDayComboBoxModel = createDayList(start.get(Calendar.YEAR), start.get(Calendar.MONTH));
        ComboBoxModel endDayComboBoxModel = createDayList(changedCalendar.get(Calendar.YEAR), changedCalendar.get(Calendar.MONTH));

        change(false, changedCalendar, selectedDay, startDayComboBoxModel, endDayComboBoxModel);
    }

    /**
     * 開始日付を変更した際の動作
     * 終了日付も必要に応じて変更する。
     * @param start 開始日付情報
     * @param end 終了日付情報
     */
    private void startDateChangedAction(Calendar start, Calendar end) {
        // The mirror of endDateChangedAction: the changed start is kept, and the end is moved onto
        // the start's day.
        Calendar changedCalendar = createChangedCalendar(true, start);
        int selectedDay = changedCalendar.get(Calendar.DATE);

        end.set(Calendar.YEAR, changedCalendar.get(Calendar.YEAR));
        end.set(Calendar.MONTH, changedCalendar.get(Calendar.MONTH));
        end.set(Calendar.DATE, selectedDay);

        // If the start's time of day is not earlier than the end's, the start Calendar moves one
        // day forward, possibly into the next month. For example, a start on the 10th at a later
        // time than the end gives the 11th. change then writes that later day into the end boxes,
        // while the start day box keeps the 10th.
        if (changedCalendar.after(end) || changedCalendar.equals(end)) {
            changedCalendar.add(Calendar.DATE, 1);
        }

        ComboBoxModel startDayComboBoxModel = createDayList(changedCalendar.get(Calendar.YEAR), changedCalendar.get(Calendar.MONTH));
        ComboBoxModel endDayComboBoxModel = createDayList(end.get(Calendar.YEAR), end.get(Calendar.MONTH));

        change(true, changedCalendar, selectedDay, startDayComboBoxModel, endDayComboBoxModel);
    }

    /**
     * 指定日付の月末の日付を取得し、そのcalendarを返す。
     *
     * @param startDateChanged 開始日付 true、false:終了日付
     * @param src 基準となったcalendar
     * @return 処理後のcalendar
     */
    private Calendar createChangedCalendar(boolean startDateChanged, Calendar src) {
        // A mismatch between the Calendar's day and the day box text, such as a calendar on the
        // 1st while the box shows "31", makes the code move src to the last day of the previous
        // month. src is mutated in place and returned, so the caller's Calendar changes too.
        String selectedDay = Integer.toString(src.get(Calendar.DATE));
        String day;
        if (startDateChanged) {
            day = (String) startDayComboBox.getSelectedItem();
        } else {
            day = (String) endDayComboBox.getSelectedItem();
        }
        if (!day.equals(selectedDay)) {
            src.set(Calendar.DATE, 1);
            src.add(Calendar.DATE, -1);
        }
        return src;
    }

    /**
     * 日付変更処理のコアな部分
     *
     * @param startDateChanged 開始日付の変更 true、false:終了日付の変更
     * @param src 基準となったcalendar
     * @param selectedDay 選択された日付
     * @param startDayComboBoxModel 開始日付第三項目ComboBoxにセットするリストモデル
     * @param endDayComboBoxModel 終了日付第三項目ComboBoxにセットするリストモデル
     */
    private void change(boolean startDateChanged, Calendar src, int selectedDay, ComboBoxModel startDayComboBoxModel, ComboBoxModel endDayComboBoxModel) {
        // Swing combo boxes fire action events on setModel and setSelectedItem. Without detaching
        // first, each update below would re-enter actionPerformed.
        removeListener();

        // 開始と終了にセットするモデルは逆になる。
        endDayComboBox.setModel(startDayComboBoxModel);
        startDayComboBox.setModel(endDayComboBoxModel);

        if (startDateChanged) {
            endYearComboBox.setSelectedItem(Integer.toString(src.get(Calendar.YEAR)));
            // Calendar months are zero-based, while the month boxes hold "1".."12", hence the + 1.
            endMonthComboBox.setSelectedItem(Integer.toString(src.get(Calendar.MONTH) + 1));
            endDayComboBox.setSelectedItem(Integer.toString(src.get(Calendar.DATE)));
            // The box whose date the user chose keeps the chosen day, while the other date's boxes
            // get src. A non-editable JComboBox ignores setSelectedItem for a value not in its
            // model.
            startDayComboBox.setSelectedItem(Integer.toString(selectedDay));
        } else {
            startYearComboBox.setSelectedItem(Integer.toString(src.get(Calendar.YEAR)));
            startMonthComboBox.setSelectedItem(Integer.toString(src.get(Calendar.MONTH) + 1));
            startDayComboBox.setSelectedItem(Integer.toString(src.get(Calendar.DATE)));
            endDayComboBox.setSelectedItem(Integer.toString(selectedDay));
        }

        // removeListener removed one registration per box, so re-adding here restores exactly one.
        addListener();
    }

    /**
     * アクションリスナーを追加する
     */
    private void addListener() {

        endYearComboBox.addActionListener(this);
        endMonthComboBox.addActionListener(this);
        endDayComboBox.addActionListener(this);

        startYearComboBox.addActionListener(this);
        startMonthComboBox.addActionListener(this);
        startDayComboBox.addActionListener(this);
    }

    /**
     * アクションリスナーを削除する
     */
    private void removeListener() {

        endYearComboBox.removeActionListener(this);
        endMonthComboBox.removeActionListener(this);
        endDayComboBox.removeActionListener(this);

        startYearComboBox.removeActionListener(this);
        startMonthComboBox.removeActionListener(this);
        startDayComboBox.removeActionListener(this);
    }

    /**
     * 終了日設定フィールドの日ComboBoxを設定する
     * @param endDayComboBox 終了日設定フィールドの日ComboBox
     */
    public void setEndDayComboBox(JComboBox endDayComboBox) {
        // The six setters only store references. change, addListener and removeListener
        // dereference all six, so each must be set before an event is handled.
        this.endDayComboBox = endDayComboBox;
    }

    /**
     * 終了日設定フィールドの月ComboBoxを設定する
     * @param endMonthComboBox 終了日設定フィールドの月ComboBox
     */
    public void setEndMonthComboBox(JComboBox endMonthComboBox) {
        this.endMonthComboBox = endMonthComboBox;
    }

    /**
     * 終了日設定フィールドの年ComboBoxを設定する
     * @param endYearComboBox 終了日設定フィールドの年ComboBox
     */
    public void setEndYearComboBox(JComboBox endYearComboBox) {
        this.endYearComboBox = endYearComboBox;
    }

    /**
     * 開始日設定フィールドの日ComboBoxを設定する
     * @param startDayComboBox 開始日設定フィールドの日ComboBox
     */
    public void setStartDayComboBox(JComboBox startDayComboBox) {
        this.startDayComboBox = startDayComboBox;
    }

    /**
     * 開始日設定フィールドの月ComboBoxを設定する
     * @param startMonthComboBox 開始日設定フィールドの月ComboBox
     */
    public void setStartMonthComboBox(JComboBox startMonthComboBox) {
        this.startMonthComboBox = startMonthComboBox;
    }

    /**
     * 開始日設定フィールドの年ComboBoxを設定する
     * @param startYearComboBox 開始日設定フィールドの年ComboBox
     */
    public void setStartYearComboBox(JComboBox startYearComboBox) {
        this.startYearComboBox = startYearComboBox;
    }
}
