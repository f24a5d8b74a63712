/*
 * Builds a window that lists task logs in a three-column table, with a combo box that picks the
 * time range and two buttons below. The modeSelector_ field is shared by the panels:
 * SearchModePanel fills its model and refreshes the table when the selection changes, and
 * ActionButtonPanel's update button refreshes the table from the same selector. The constructor
 * builds every panel before calling update, because getCurrentSearchType reads a selection that
 * exists only once SearchModePanel has set the model. The frame packs, centres and shows itself at
 * the end of construction, so callers only need to create it.
 */
package voss.configurator.ui.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import voss.configurator.ui.control.ClientLogViewerReadLogAction;
import voss.configurator.ui.control.ClientLogViewerUpdateAction;
import voss.configurator.ui.lib.EmptyBorderPanel;
import voss.configurator.ui.model.ClientLogIdentifier;
import voss.configurator.ui.model.ClientLogSearchMode;
import voss.configurator.ui.model.ClientLogTableModel;

public class ClientLogViewerFrame extends JFrame {

    private static final String WINDOW_TITLE = "タスクログビューア";
    private static final String ICON_IMAGE = "monitor.png";

    private final static String TASK_ID = "タスクID";
    private final static String TASK_DATE = "タスクログ日時";
    private final static String TASK_TITLE = "タスクタイトル";

    // テーブルの初期化子
    private class ColumnInitializer {
        /**
         * The header strings also act as column keys: setSortingStatus later finds the date column
         * by the TASK_DATE text, so a header rename must keep both uses in step. The widths are
         * 90, 180 and 360, and only the ID column declares a type other than String.
         */
        private final ClientLogTableColumn[] initializer_ = new ClientLogTableColumn[] {
                new ClientLogTableColumn(TASK_ID, 90, ClientLogIdentifier.class),
                new ClientLogTableColumn(TASK_DATE, 180, String.class),
                new ClientLogTableColumn(TASK_TITLE, 360, String.class) };

        /**
         * Returns the same array instance each time; it is read once, to build logTable_.
         */
        public ClientLogTableColumn[] toArray() {
            return initializer_;
        };
    }

    // ログ表示テーブル
    private final ClientLogTable logTable_ = new ClientLogTable(
            new ColumnInitializer().toArray());

    // 表示切替セレクタ
    private final JComboBox modeSelector_ = new JComboBox();

    /**
     * コンストラクタ
     */
    public ClientLogViewerFrame() {
        // タイトル
        super(WINDOW_TITLE);

        // The icon is looked up relative to this class's package.
        setIconImage(Toolkit.getDefaultToolkit().createImage(
                getClass().getResource(ICON_IMAGE)));

        // UIManager の設定
        UIManager.put("OptionPane.okButtonText", "OK");

        // クローズ動作
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // 表示モード検索セレクタ
        final SearchModePanel searchPanel = new SearchModePanel();
        // 動作ボタン
        final ActionButtonPanel buttonPanel = new ActionButtonPanel();
        // テーブル
        final LogTablePanel tablePanel = new LogTablePanel();

        // レイアウト
        setLayout(new BorderLayout());
        add(searchPanel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        // pack runs before setLocationRelativeTo below, so the window is centred using its packed
        // size.
        pack();

        // タスクログ日時の降順でテーブルをソート
        logTable_.setSortingStatus(TASK_DATE, -1);

        // 現在の表示条件でテーブルを更新
        logTable_.update(searchPanel.getCurrentSearchType());

        // 表示位置
        setLocationRelativeTo(null);

        // フレーム表示
        setVisible(true);
    }

    /**
     * タスクログビューアを単独で起動する。作業ディレクトリの log/ のタスクログを一覧する。
     */
    public static void main(String[] args) {
        // No call after construction is needed, because the constructor makes the frame visible.
        new ClientLogViewerFrame();
    }

    private class LogTablePanel extends EmptyBorderPanel {
        public LogTablePanel() {
            super(0, 0, 0, 0);

            final JScrollPane scrollPane = new JScrollPane(logTable_);
            // The width follows the table's preferred width, and the height is fixed at 320
            // pixels.
            scrollPane.setPreferredSize(new Dimension(logTable_
                    .getPreferredSize().width, 320));
            add(scrollPane, BorderLayout.CENTER);
        }
    }

    private class SearchModePanel extends EmptyBorderPanel {
        public SearchModePanel() {
            super(5, 5, 5, 5);

            final JLabel label = new JLabel("表示条件");

            // 検索モードセレクターモデルを作成
            final ComboBoxModel model = new DefaultComboBoxModel(new Object[] {
                    new ClientLogSearchMode("今日のログ",
                            ClientLogTableModel.SearchType.TODAY),
                    new ClientLogSearchMode("最近1週間分",
                            ClientLogTableModel.SearchType.RECENT_WEEK),
                    new ClientLogSearchMode("全部", ClientLogTableModel.SearchType.ALL) });

            // DefaultComboBoxModel selects the first item, "today", when given a non-empty array.
            // The model is set before the action listener below is attached, so this does not
            // trigger an update; the frame constructor's explicit update does the first load.
            modeSelector_.setModel(model);
            modeSelector_.setEditable(false);

            final JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(label);
            panel.add(Box.createHorizontalStrut(5));
            panel.add(modeSelector_);

            add(panel, BorderLayout.WEST);

            // 表示データ変更時の更新動作登録
            modeSelector_.addActionListener(new ClientLogViewerUpdateAction(
                    logTable_.getTableModel(), modeSelector_));
        }

        /**
         * The cast holds because the model is given only ClientLogSearchMode items.
         */
        public ClientLogTableModel.SearchType getCurrentSearchType() {
            final ClientLogSearchMode mode = (ClientLogSearchMode) modeSelector_
                    .getSelectedItem();

            return mode.getSearchType();
        }
    }

    private class ActionButtonPanel extends EmptyBorderPanel {
        public ActionButtonPanel() {
            super(5, 5, 5, 5);

            final JButton updateButton = new JButton("表示更新");
            final JButton readButton = new JButton("閲覧");

            // Inside the BorderLayout, the update button goes on the left and the read button on
            // the right.
            final JPanel panel = new JPanel(new BorderLayout());
            panel.add(updateButton, BorderLayout.WEST);
            panel.add(readButton, BorderLayout.EAST);

            add(panel, BorderLayout.CENTER);

            // 更新ボタンを押したときの動作登録
            updateButton.addActionListener(new ClientLogViewerUpdateAction(
                    logTable_.getTableModel(), modeSelector_));

            // 閲覧ボタンを押したときの動作登録
            readButton.addActionListener(new ClientLogViewerReadLogAction(
                    logTable_, ClientLogViewerFrame.this));
        }
    }
}
