/*
 * Builds the log-search form as a Swing panel and turns what the user picks into search criteria.
 * createPanel must run after the constructor and before any getter, because it creates every combo
 * box, text field and radio button that the getters read. It adds five rows in this order: start
 * date-time, end date-time, user name, node name with its match type, and the search button. The
 * year, month and day combos of both ranges are registered with one shared DateChangeListener.
 * getSearchQuery and getSearchRangeDate each rebuild the start and end dates from the current
 * combo selections, parsing them as yyyy/MM/dd HH:mm:ss text.
 */
package voss.configurator.ui.logsearcher.view;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import voss.configurator.logsearcher.model.SearchQuery;
import voss.configurator.logsearcher.model.SessionLogList;
import voss.configurator.ui.logsearcher.Event.DateChangeListener;
import voss.configurator.ui.logsearcher.Event.SearchButtonSubmit;

/**
 * 検索画面用パネルクラス.
 * 
 */
public class SearchPanel extends JPanel {

    /** serialVersionUID. **/
    private static final long serialVersionUID = 1L;

    /** タイトルメッセージキー名. **/
    private static final String TITLE_MESSAGE = "SearchPanel.title";

    /** ラベルメッセージキー名プレフィックス. **/
    private static final String LABEL_MESSAGE = "SearchPanel.label.";

    /** ボタンメッセージキー名プレフィックス. **/
    private static final String BUTTON_MESSAGE = "SearchPanel.button.";

    /** 開始年選択コンボボックス. **/
    private JComboBox startYearComboBox;

    /** 開始月選択コンボボックス. **/
    private JComboBox startMonthComboBox;

    /** 開始日選択コンボボックス. **/
    private JComboBox startDayComboBox;

    /** 開始時選択コンボボックス. **/
    private JComboBox startHourComboBox;

    /** 開始分選択コンボボックス. **/
    private JComboBox startMinComboBox;

    /** 開始秒選択コンボボックス. **/
    private JComboBox startSecComboBox;

    /** 終了年選択コンボボックス. **/
    private JComboBox endYearComboBox;

    /** 終了月選択コンボボックス. **/
    private JComboBox endMonthComboBox;

    /** 終了日選択コンボボックス. **/
    private JComboBox endDayComboBox;

    /** 終了時選択コンボボックス. **/
    private JComboBox endHourComboBox;

    /** 終了分選択コンボボックス. **/
    private JComboBox endMinComboBox;

    /** 終了秒選択コンボボックス. **/
    private JComboBox endSecComboBox;

    /** ユーザ名入力テキスト. **/
    private JTextField userNameText;

    /** ノード入力テキスト. **/
    private JTextField nodeText;

    /** 完全一致ラジオボタン. **/
    private JRadioButton fullBotton;

    /** 部分一致ラジオボタン. **/
    private JRadioButton partialBotton;

    /** 正規表現ラジオボタン. **/
    private JRadioButton regexBotton;

    /** 検索対象となるセッションログ. **/
    private SessionLogList sessionLogList;

    /** 検索パネル. **/
    private LogSearcherPanels panels;

    /** 日付コンボボックス変更リスナ. **/
    private DateChangeListener dateChangeListener;

    /**
     * コンストラクター.
     * 
     * @param sessionLogList
     *            セッションログリスト
     * @param panels
     *            ログ検索パネル
     */
    public SearchPanel(SessionLogList sessionLogList, LogSearcherPanels panels) {
        this.sessionLogList = sessionLogList;
        this.panels = panels;
        // One listener instance serves all six year, month and day combos. It tells them apart by
        // their action commands and by the references passed to its setters. It is made here so it
        // exists before createPanel attaches it.
        this.dateChangeListener = new DateChangeListener(this);
    }

    /**
     * 検索パネル作成.
     */
    public void createPanel() {
        // 日付範囲(開始)配置
        this.addStartDatePanel();
        // 日付範囲(終了)配置
        this.addEndDatePanel();
        // ユーザ名入力配置
        this.addUserPanel();
        // ノード情報入力配置
        this.addNodePanel();
        // 検索ボタン配置
        this.addSearchButton();

        // The border title is a message key looked up through LogSearcherMessages, as are all
        // labels below.
        this.setBorder(new TitledBorder(LogSearcherMessages.getString(TITLE_MESSAGE)));
        // Five rows and zero columns make GridLayout work out the column count from the number of
        // children. The five row panels added above therefore stack one per row, in the order
        // createPanel added them.
        this.setLayout(new GridLayout(5, 0));
    }

    /**
     * 「ノード名」入力欄配置.
     */
    private void addNodePanel() {
        JPanel node = new JPanel();
        // Left-aligned flow keeps the label, the field and the radios on one line from the left
        // edge. The same layout is used by the user and date rows.
        node.setLayout(new FlowLayout(FlowLayout.LEFT));

        // ノードラベルを配置
        JLabel label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "node"));
        node.add(label);

        // ノード名入力テキストを配置
        this.nodeText = new JTextField();
        // Eighteen columns sets only the preferred width and does not limit how much text can be
        // typed. The user field uses the same width.
        this.nodeText.setColumns(18);
        node.add(this.nodeText);

        // The group makes the three radios mutually exclusive. fullBotton is created selected, so
        // one match type is chosen from the start and a click can only move the selection.
        // getSearchQuery relies on this, because at most one of its three checks can then fire.
        ButtonGroup nodeMatchTypeRadioBottun = new ButtonGroup();

        // 一致方法ラジオボタンを配置(既定は完全一致)
        this.fullBotton = new JRadioButton(LogSearcherMessages.getString(LABEL_MESSAGE + "node.match_full"), true);
        this.partialBotton = new JRadioButton(LogSearcherMessages.getString(LABEL_MESSAGE + "node.match_partial"));
        this.regexBotton = new JRadioButton(LogSearcherMessages.getString(LABEL_MESSAGE + "node.match_regex"));

        nodeMatchTypeRadioBottun.add(this.fullBotton);
        nodeMatchTypeRadioBottun.add(this.partialBotton);
        nodeMatchTypeRadioBottun.add(this.regexBotton);

        node.add(this.fullBotton);
        node.add(this.partialBotton);
        node.add(this.regexBotton);

        // This row is added last among the input rows, so it sits just above the button row.
        this.add(node);
    }

    /**
     * 「ユーザ名」入力欄配置.
     */
    private void addUserPanel() {
        JPanel user = new JPanel();
        user.setLayout(new FlowLayout(FlowLayout.LEFT));

        JLabel label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "user"));
        user.add(label);

        this.userNameText = new JTextField();
        this.userNameText.setColumns(18);
        user.add(this.userNameText);

        // Added after the two date rows, so it is the third grid row.
        this.add(user);
    }

    /**
     * 検索ボタン配置.
     */
    private void addSearchButton() {

        JPanel bottom = new JPanel();
        // 検索ボタンを配置
        JButton button = new JButton(LogSearcherMessages.getString(BUTTON_MESSAGE + "search"));
        // The mnemonic lets the button be triggered from the keyboard with the platform's mnemonic
        // modifier plus S.
        button.setMnemonic('S');
        // The submit handler gets the same session log list and panels container that this panel
        // was given. This panel keeps no reference to the handler.
        button.addActionListener(new SearchButtonSubmit(this.sessionLogList, this.panels));
        bottom.add(button);
        this.add(bottom);
    }

    /**
     * 日付範囲(終了)入力欄配置.
     */
    private void addEndDatePanel() {
        // Each date row takes its own Calendar snapshot, so the start and end defaults come from
        // two separate reads of the clock.
        Calendar calendar = Calendar.getInstance();

        JPanel endDateTime = new JPanel();
        endDateTime.setLayout(new FlowLayout(FlowLayout.LEFT));

        // 「終了」ラベルを配置
        JLabel label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "end"));
        endDateTime.add(label);

        // 期間[終了]年選択コンボボックスを配置
        int maxYear = calendar.get(Calendar.YEAR);
        // The year list spans the current year and the five before it, so a current year Y gives
        // the six entries Y-5 through Y. Earlier years cannot be chosen.
        int minYear = maxYear - 5;
        // The selected items are later cast to String in getEndDate, so the list built here must
        // hold Strings. setSelectedItem below only takes effect when its text equals one of these
        // entries; otherwise the selection stays unchanged.
        this.endYearComboBox = new JComboBox(DateChangeListener.createNumberList(minYear, maxYear));
        // The action command is what the shared listener sees when this combo fires, so it must
        // stay in step with the commands the listener checks.
        this.endYearComboBox.setActionCommand("EndYear");
        this.endYearComboBox.setSelectedItem(Integer.toString(calendar.get(Calendar.YEAR)));
        this.endYearComboBox.addActionListener(this.dateChangeListener);
        // Passing the combo to the listener lets it reach the end-date combos when any of them
        // changes.
        dateChangeListener.setEndYearComboBox(this.endYearComboBox);
        endDateTime.add(this.endYearComboBox);

        // 「年」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "year"));
        endDateTime.add(label);

        // 期間[終了]月選択コンボボックスを配置
        this.endMonthComboBox = new JComboBox(DateChangeListener.createNumberList(1, 12));
        this.endMonthComboBox.setActionCommand("EndMonth");
        // getは０～１１を返す為
        int startMonth = calendar.get(Calendar.MONTH) + 1;
        // For example, a Calendar month of 2 becomes 3, which selects the third entry.
        this.endMonthComboBox.setSelectedItem(Integer.toString(startMonth));
        this.endMonthComboBox.addActionListener(this.dateChangeListener);
        dateChangeListener.setEndMonthComboBox(this.endMonthComboBox);
        endDateTime.add(this.endMonthComboBox);

        // 「月」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "month"));
        endDateTime.add(label);

        // 期間[終了]日選択コンボボックスを配置
        this.endDayComboBox = new JComboBox(DateChangeListener.createDayList(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH)));
        // The day list above was built from calendar.get(Calendar.MONTH), which is the 0-based
        // month and not the 1-based value selected in the month combo. createDayList therefore
        // receives the 0-based value.
        this.endDayComboBox.setActionCommand("EndDay");
        // DAY_OF_MONTH is already 1-based, so no adjustment is needed, unlike the month.
        this.endDayComboBox.setSelectedItem(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        this.endDayComboBox.addActionListener(this.dateChangeListener);
        dateChangeListener.setEndDayComboBox(this.endDayComboBox);
        endDateTime.add(this.endDayComboBox);

        // 「日」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "day"));
        endDateTime.add(label);

        // 期間[終了]時選択コンボボックスを配置
        this.endHourComboBox = new JComboBox(DateChangeListener.createNumberList(0, 23));
        // HOUR_OF_DAY gives 0 to 23, matching the hour list's range. The text is unpadded, so 9
        // o'clock selects "9" only if the list holds the same unpadded text.
        this.endHourComboBox.setSelectedItem(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        // The hour, minute and second combos get no action command or listener, so changing them
        // never reaches DateChangeListener.
        endDateTime.add(this.endHourComboBox);

        // 「時」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "hour"));
        endDateTime.add(label);

        // 期間[終了]分選択コンボボックスを配置
        this.endMinComboBox = new JComboBox(DateChangeListener.createNumberList(0, 59));
        this.endMinComboBox.setSelectedItem(String.valueOf(calendar.get(Calendar.MINUTE)));
        endDateTime.add(this.endMinComboBox);

        // 「分」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "min"));
        endDateTime.add(label);

        // 期間[終了]秒選択コンボボックスを配置
        this.endSecComboBox = new JComboBox(DateChangeListener.createNumberList(0, 59));
        // With this line, the end range defaults to the current moment to the second.
        this.endSecComboBox.setSelectedItem(String.valueOf(calendar.get(Calendar.SECOND)));
        endDateTime.add(this.endSecComboBox);

        // 「秒」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "sec"));
        endDateTime.add(label);
        // The end row is added second, directly below the start row.
        this.add(endDateTime);
    }

    /**
     * 日付範囲(開始)入力欄配置.
     */
    private void addStartDatePanel() {
        // Like the end row, the start row defaults to today's year, month and day.
        Calendar calendar = Calendar.getInstance();

        JPanel startDateTime = new JPanel();
        startDateTime.setLayout(new FlowLayout(FlowLayout.LEFT));

        // 「開始」ラベルを配置
        JLabel label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "start"));
        startDateTime.add(label);

        // 期間[開始]年選択コンボボックスを配置
        int maxYear = calendar.get(Calendar.YEAR);
        // This uses the same six-year window as the end row, so both rows offer the same years.
        int minYear = maxYear - 5;
        this.startYearComboBox = new JComboBox(DateChangeListener.createNumberList(minYear, maxYear));
        this.startYearComboBox.setActionCommand("StartYear");
        this.startYearComboBox.setSelectedItem(Integer.toString(calendar.get(Calendar.YEAR)));
        this.startYearComboBox.addActionListener(this.dateChangeListener);
        dateChangeListener.setStartYearComboBox(this.startYearComboBox);
        startDateTime.add(this.startYearComboBox);

        // 「年」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "year"));
        startDateTime.add(label);

        // 期間[開始]月選択コンボボックスを配置
        this.startMonthComboBox = new JComboBox(DateChangeListener.createNumberList(1, 12));
        this.startMonthComboBox.setActionCommand("StartMonth");
        // getは０～１１を返す為
        int startMonth = calendar.get(Calendar.MONTH) + 1;
        this.startMonthComboBox.setSelectedItem(Integer.toString(startMonth));
        this.startMonthComboBox.addActionListener(this.dateChangeListener);
        dateChangeListener.setStartMonthComboBox(this.startMonthComboBox);
        startDateTime.add(this.startMonthComboBox);

        // 「月」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "month"));
        startDateTime.add(label);

        // 期間[開始]日選択コンボボックスを配置
        this.startDayComboBox = new JComboBox(DateChangeListener.createDayList(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH)));
        this.startDayComboBox.setActionCommand("StartDay");
        this.startDayComboBox.setSelectedItem(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        this.startDayComboBox.addActionListener(this.dateChangeListener);
        dateChangeListener.setStartDayComboBox(this.startDayComboBox);
        startDateTime.add(this.startDayComboBox);

        // 「日」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "day"));
        startDateTime.add(label);

        // 期間[開始]時選択コンボボックスを配置
        this.startHourComboBox = new JComboBox(DateChangeListener.createNumberList(0, 23));
        // No selection is set for the start hour, minute or second. JComboBox then shows the first
        // entry of each list, so the start defaults to today at the first listed time rather than
        // the current time.
        startDateTime.add(this.startHourComboBox);

        // 「時」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "hour"));
        startDateTime.add(label);

        // 期間[開始]分選択コンボボックスを配置
        this.startMinComboBox = new JComboBox(DateChangeListener.createNumberList(0, 59));
        startDateTime.add(this.startMinComboBox);

        // 「分」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "min"));
        startDateTime.add(label);

        // 期間[開始]秒選択コンボボックスを配置
        this.startSecComboBox = new JComboBox(DateChangeListener.createNumberList(0, 59));
        startDateTime.add(this.startSecComboBox);

        // 「秒」ラベルを配置
        label = new JLabel(LogSearcherMessages.getString(LABEL_MESSAGE + "sec"));
        startDateTime.add(label);

        // The start row is added first, making it the top grid row.
        this.add(startDateTime);
    }

    /**
     * 日付文字列(yyyy/MM/dd HH:mm:ss)をDateに変換.
     * 
     * @param dateText
     *            日付文字列
     * @return 日付
     */
    private Date formatDate(String dateText) {
        // The input looks like ".../3/5 9:7:0" because the combo values are not zero-padded.
        // Numeric fields in SimpleDateFormat parse fine without padding.
        Date date = null;
        try {
            // A new formatter is made on each call and uses the default time zone and lenient
            // parsing. If parsing fails, the stack trace is printed and null is returned, so
            // callers can receive a null Date.
            date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * 開始日を取得.
     * 
     * @return 開始日
     */
    private Date getStartDate() {
        // 「開始」日
        StringBuffer dateText = new StringBuffer();
        // 開始年
        dateText.append((String) this.startYearComboBox.getSelectedItem());
        // 開始月
        dateText.append("/" + (String) this.startMonthComboBox.getSelectedItem());
        // 開始日
        dateText.append("/" + (String) this.startDayComboBox.getSelectedItem());
        // 開始時
        dateText.append(" " + (String) this.startHourComboBox.getSelectedItem());
        // 開始分
        dateText.append(":" + (String) this.startMinComboBox.getSelectedItem());
        // 開始秒
        dateText.append(":" + (String) this.startSecComboBox.getSelectedItem());
        // 文字列をDateに変換
        return formatDate(dateText.toString());
    }

    /**
     * 終了日を取得.
     * 
     * @return 終了日
     */
    private Date getEndDate() {
        // The end date is built exactly like getStartDate: year/month/day, a space, then
        // hour:minute:second, all from the end combos. Each item is cast to String, which fails if
        // a list holds anything else.
        StringBuffer dateText = new StringBuffer();
        // 終了年
        dateText.append((String) this.endYearComboBox.getSelectedItem());
        // 終了月
        dateText.append("/" + (String) this.endMonthComboBox.getSelectedItem());
        // 終了日
        dateText.append("/" + (String) this.endDayComboBox.getSelectedItem());
        // 終了時
        dateText.append(" " + (String) this.endHourComboBox.getSelectedItem());
        // 終了分
        dateText.append(":" + (String) this.endMinComboBox.getSelectedItem());
        // 終了秒
        dateText.append(":" + (String) this.endSecComboBox.getSelectedItem());
        // 文字列をDateに変換
        return formatDate(dateText.toString());
    }

    /**
     * 検索条件を取得します.
     * 
     * @return 検索条件
     */
    public SearchQuery getSearchQuery() {
        // A new query is built on every call, so it reflects the form at that moment. Both dates
        // come from fresh parsing and may be null if parsing failed.
        SearchQuery searchQuery = new SearchQuery();

        // 開始日
        searchQuery.setStartDate(getStartDate());
        // 終了日
        searchQuery.setEndDate(getEndDate());
        // 「ユーザ名」
        searchQuery.setUserName(this.userNameText.getText());
        // 「ノード名」
        searchQuery.setUserInputNodeString(this.nodeText.getText());
        // 完全一致
        if (this.fullBotton.isSelected()) {
            // Match type 0 means full match, the default because fullBotton starts selected.
            searchQuery.setNodeMathType(0);
        }
        // 部分一致
        if (this.partialBotton.isSelected()) {
            // Match type 1 means partial match.
            searchQuery.setNodeMathType(1);
        }
        // 正規表現
        if (this.regexBotton.isSelected()) {
            // Match type 2 means regular-expression match.
            searchQuery.setNodeMathType(2);
        }
        // The user and node text go in exactly as typed. An empty field gives an empty string, not
        // null.
        return searchQuery;
    }

    /**
     * 検索範囲(開始-終了)を取得します.
     * 
     * @return 検索範囲(開始-終了)
     */
    public Map<String, Date> getSearchRangeDate() {
        // A new map is built on each call, holding the same two dates that getSearchQuery would
        // compute, under the keys "start" and "end".
        Map<String, Date> searchRangeDate = new HashMap<String, Date>();
        // 開始日
        searchRangeDate.put("start", getStartDate());
        // 終了日
        searchRangeDate.put("end", getEndDate());

        // Callers must use the exact key strings "start" and "end". A failed parse leaves that key
        // mapped to null.
        return searchRangeDate;
    }
}
