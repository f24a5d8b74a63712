package voss.configurator.ui.view;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.lib.SearchComboBox;
import voss.configurator.ui.model.DeviceKnowledgeService;

/**
 * ノード名指定のためのフレームクラス
 *
 */
class NodeSelectorFrame extends PopupableFrame implements ActionListener {

    private static final long serialVersionUID = 1L;

    /* ########## 固定値定数 ########## */
    private static final String WINDOW_TITLE = "ノード選択"; // タイトル
    private static final String ICON_IMAGE = "apl.png"; // フレーム用アイコン画像
    private static final String SELECT_BUTTON = "選択"; // 選択ボタンに表示される文言

    private static final int LAYOUT_HGAP = 4; // コンポーネント間のマージン
    private static final int LAYOUT_VGAP = 4;

    private static final int COMBO_MIN_COLUMN = 30; // コンボボックスの横幅指定

    private SearchComboBox combo_;

    private ScriptEditorConfig config_; // 表示ノード保存用

    private DeviceKnowledgeService knowledge_; // RMIオブジェクト

    private List<String> nodeNames_; // コンボボックスのアイテム指定用

    private PopupableFrame parentFrame_; // 親フレーム

    /**
     * コンストラクタ<br>
     *  ノードの名前を登録するための<br>
     * フレームを表示する。<br>
     *
     * @param parent 親フレーム
     * @param config 表示中ノード保存用オブジェクト
     * @param konwledge RMIオブジェクト
     * @throws RemoteException RMI通信例外
     */
    public NodeSelectorFrame(PopupableFrame parent, ScriptEditorConfig config,
            DeviceKnowledgeService konwledge) throws RemoteException {

        // The constructor disables the parent, loads the node list remotely and shows the frame
        // centred on the parent. If the remote call fails, the frame is disposed and the exception
        // is rethrown to the caller.
        super(WINDOW_TITLE);

        config_ = config;
        knowledge_ = konwledge;
        parentFrame_ = parent;

        create();
    }

    /**
     * フレーム生成<br>
     *
     * @throws RemoteException RMI通信例外
     */
    private void create() throws RemoteException {
        // 親フレームを無効化
        parentFrame_.setEnabled(false);

        // 親フレームを復活
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event) {
                // Apart from the load failure below, only this handler re-enables the parent.
                // Because of that, every other way of leaving, whether the close box or a valid
                // selection, must dispose this frame.
                parentFrame_.setEnabled(true);
                parentFrame_.toFront();
            }
        });

        /* ##### ノード取得 ##### */
        try {
            // The list both fills the combo box and is the whitelist that actionPerformed checks
            // input against.
            nodeNames_ = knowledge_.getSelectableNodeName();
        } catch (RemoteException e) {
            parentFrame_.setEnabled(true); // 未表示のため windowClosed が来ないので親を復活
            dispose(); // 通信エラー時にはクローズ
            throw e;
        }

        // コンボボックス生成
        combo_ = new SearchComboBox(nodeNames_, COMBO_MIN_COLUMN);

        // 「選択」ボタン生成
        JButton selButton = new JButton(SELECT_BUTTON);
        selButton.addActionListener(this);

        // フレームレイアウト
        setLayout(new BorderLayout(LAYOUT_HGAP, LAYOUT_VGAP));
        add(combo_, BorderLayout.NORTH);
        add(selButton, BorderLayout.EAST);

        // Closing the window disposes it, which triggers windowClosed and restores the parent.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE); // クローズ動作

        // フレームのアイコンイメージ
        setIconImage(Toolkit.getDefaultToolkit().createImage(
                getClass().getResource(ICON_IMAGE)));

        // UIManager の設定
        UIManager.put("OptionPane.okButtonText", "OK");

        startShow(parentFrame_); // 表示(位置：親フレームの中心)
    }

    /**
     * 「選択」ボタンを選択した際の処理<br>
     * 指定ノード名の内容に従いノード名を入力<br>
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The input is matched exactly against the node list, so case and surrounding spaces
        // count. After either warning the frame stays open.
        String tmp = combo_.getInputString();

        // ノード名が空であるとき
        if (tmp.length() == 0) { // 空のときはエラー表示
            JOptionPane.showMessageDialog(this,
                    "ノード名を入力してください。", "ノード選択エラー",
                    JOptionPane.WARNING_MESSAGE);

        } else if (!nodeNames_.contains(tmp)) { // ノード一覧に含まれていない場合
            JOptionPane.showMessageDialog(this,
                    tmp + "\n登録されていないか、許可されていないノードです。",
                    "ノード選択エラー", JOptionPane.WARNING_MESSAGE);

        } else { // 選択したノードに切替
            // Only this branch writes the node name and closes the frame.
            config_.setNodeName(combo_.getInputString());
            dispose();
        }
    }
}
