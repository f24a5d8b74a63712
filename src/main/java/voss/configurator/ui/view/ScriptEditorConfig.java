/*
 * Holds the input components for a script's settings (node, task name, layer block, operation
 * type, config order, port type and a check flag) and reads their values back as strings. The
 * constructor fills the three combo boxes from DeviceKnowledgeService lists, so building the
 * object makes remote calls and throws RemoteException if they fail. createConfigPanel places the
 * components beside the LABEL_TEXT labels and also creates the node change button, so
 * addNodeChangeButtonListener only works after createConfigPanel has run. componentMap_ indexes
 * the seven components by COMPONENT_TYPE for getComponent, getAllComponent and setCursor; the node
 * change button is not in it.
 */
package voss.configurator.ui.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import voss.configurator.ui.lib.IntervalCheckTextField;
import voss.configurator.ui.model.DeviceKnowledgeService;

public class ScriptEditorConfig {
	/**
	 * 表示内容の指定TBL<br>
	 */
	enum COMPONENT_TYPE {
		/** ノード名 */
		NODE_NAME,
		/** タスク名 */
		TASK_NAME,
		/** レイヤーブロック */
		LAYER_BLOCK,
		/** 操作種別 */
		OPERATION_TYPE,
		/** 設定投入順序 */
		CONFIG_ORDER,
		/** ポート種別 */
		PORT_TYPE,
		/** 事前/事後チェック定義 */
		DUMMY_CHECK
	}

	/** デフォルトタスク名 */
	private static final String DEFAULT_TASK = "Script Editor";
	/** デフォルトレイヤーブロック名 */
	private static final String DEFAULT_LAYER_BLOCK = "Script Editor";

	/** ラベル文言配列 */
	private static final String[] LABEL_TEXT = {
			"ノード：",
			"タスク名：",
			"レイヤブロック名：",
			"作業種別：",
			"設定投入順序：",
			"ポート種別：",
			"事前/事後チェック定義："
	};

	/** ダミーチェック(必須) */
	private static final String DUMMY_CHECK_LABEL = "必須";

	/** ノード名ラベル */
	private JLabel nodeName_;
	/** タスク名表示領域 */
	private JTextField taskName_;
	/** レイヤーブロック名入力領域 */
	private IntervalCheckTextField layerBlock_;
	/** 操作種別選択BOX */
	private JComboBox operationType_;
	/** 設定投入順選択BOX  */
	private JComboBox configOrder_;
	/** ポート種別 */
	private JComboBox portType_;
	/** 必須チェックボタン */
	private JCheckBox dummyCheck_;
	/** ノード変更ボタン */
	private JButton nodeChangeButton_;

	/** コンポーネントマップ */
	private Map<COMPONENT_TYPE, JComponent> componentMap_ = new HashMap<COMPONENT_TYPE, JComponent>();

	/**
	 * All components are created here, before any panel exists.
	 */
	public ScriptEditorConfig(DeviceKnowledgeService knowledge) throws RemoteException {
		// コンポーネント生成
		createComponent(knowledge);
	}

	/**
	 * タスク名＆レイヤブロック名フィールド幅変更<br>
	 *
	 * @param column 指定列数
	 */
	public void setTextColumn(int column) {
		// createConfigPanel calls this with 20, replacing any width set earlier.
		taskName_.setColumns(column);
		layerBlock_.setColumns(column);
	}

	/**
	 * ノード名を指定<br>
	 *
	 * @param node ノード名
	 */
	public void setNodeName(String node) {
		// A null node clears the label instead of storing null.
		if (node != null) {
			nodeName_.setText(node);
		} else {
			nodeName_.setText("");
		}
	}

	/**
	 * ノード名を取得<br>
	 *
	 * @return ノード名
	 */
	public String getNodeName() {
		// Returns the label text, which is empty until a node is set.
		return nodeName_.getText();
	}

	/**
	 *　タスク名を取得<br>
	 *
	 * @return タスク名
	 */
	public String getTaskName() {
		return taskName_.getText();
	}

	/**
	 * 指定されたレイヤーブロック名を取得<br>
	 *
	 * @return レイヤーブロック名
	 */
	public String getLayerBlockName() {
		return layerBlock_.getText();
	}

	/**
	 * 指定された作業種別を取得する<br>
	 *
	 * @return 作業種別
	 */
	public String getOperationType() {
		// This assumes the service returned a non-empty list, so that an item is selected; the
		// same holds for the two getters below.
		return operationType_.getSelectedItem().toString();
	}

	/**
	 * 指定されたコンフィグオーダーを取得する<br>
	 *
	 * @return コンフィグオーダー
	 */
	public String getConfigOrder() {
		return configOrder_.getSelectedItem().toString();
	}

	/**
	 * 指定されたポート種別を取得する<br>
	 *
	 * @return ポート
	 */
	public String getPortType() {
		return portType_.getSelectedItem().toString();
	}

	/**
	 * ダミーチェックテキストを取得<br>
	 *
	 * @return ダミーチェックテキスト
	 */
	public final String getDummyCheckString() {
		// 必須ボタンが押されているとき
		if (dummyCheck_.isSelected()) {
			// The flag is reported as the fixed words "enable" or "disable", not as a boolean.
			return "enable";
		} else {
			return "disable";
		}
	}

	/**
	 * コンポーネントを取得する<br>
	 *
	 * @param type 取得コンポーネント
	 * @return コンポーネント
	 */
	public Component getComponent(COMPONENT_TYPE type) {
		// createComponent puts all seven COMPONENT_TYPE values into the map, so each type finds a
		// component.
		return componentMap_.get(type);
	}

	/**
	 * すべてのコンポーネントを取得<br>
	 * 内部マップをコレクションに変更<br>
	 *
	 * @return 全コンポーネント
	 */
	public List<JComponent> getAllComponent() {
		// A new list is returned on each call, and its order follows the HashMap, so it is
		// unspecified.
		return new ArrayList<JComponent>(componentMap_.values());
	}

	/**
	 * カーソルの状態をセット<br>
	 *
	 * @param cursor マウスオーバー時のカーソル状態
	 */
	public void setCursor(Cursor cursor) {
		List<JComponent> list = getAllComponent();

		// すべてのコンポーネントに割り当て
		for (JComponent c: list) {
			// Only components in the map are changed, so the node change button keeps its own
			// cursor.
			c.setCursor(cursor);
		}
	}

	/**
	 * コンポーネントを規定値に戻す<br>
	 */
	public void setDefault() {
		taskName_.setText(DEFAULT_TASK);
		layerBlock_.setText(DEFAULT_LAYER_BLOCK);
		// Index 0 requires each combo box to have at least one item; JComboBox throws
		// IllegalArgumentException for an index past the end.
		operationType_.setSelectedIndex(0);
		configOrder_.setSelectedIndex(0);
		portType_.setSelectedIndex(0);
		// Checking the box restores the "enable" state, which matches how the box starts.
		dummyCheck_.setSelected(true);
	}

	/**
	 * コンポーネントを作成<br>
	 * @param knowledge　RMIオブジェクト
	 * @throws RemoteException　RMI通信例外
	 */
	private void createComponent(DeviceKnowledgeService knowledge)
	throws RemoteException {
		// 各コンポーネント生成
		nodeName_ = new JLabel();
		taskName_ = new JTextField(DEFAULT_TASK);
		layerBlock_ = new IntervalCheckTextField(1000l,
				DEFAULT_LAYER_BLOCK);
		// The box starts checked, so getDummyCheckString returns "enable" until the user changes
		// it.
		dummyCheck_ = new JCheckBox(DUMMY_CHECK_LABEL, true);
		// Items appear in the order the service returns them, and index 0 becomes both the first
		// selection and the setDefault value.
		operationType_ = new JComboBox(
				knowledge.getSelectableOperationType().toArray());
		configOrder_ = new JComboBox(
				knowledge.getSelectableConfigOrder().toArray());
		portType_ = new JComboBox(
				knowledge.getSelectablePortType().toArray());

		// The keys here are what getComponent uses, so a new component must be registered here to
		// be found or to get cursor changes.
		componentMap_.put(COMPONENT_TYPE.NODE_NAME, nodeName_);
		componentMap_.put(COMPONENT_TYPE.TASK_NAME, taskName_);
		componentMap_.put(COMPONENT_TYPE.LAYER_BLOCK, layerBlock_);
		componentMap_.put(COMPONENT_TYPE.OPERATION_TYPE, operationType_);
		componentMap_.put(COMPONENT_TYPE.CONFIG_ORDER, configOrder_);
		componentMap_.put(COMPONENT_TYPE.PORT_TYPE, portType_);
		componentMap_.put(COMPONENT_TYPE.DUMMY_CHECK, dummyCheck_);
	}

	/**
	 * 表示内容が変更された場合の処理<br>
	 *
	 * @param al 動作オブジェクト
	 */
	public void addConfigChangeListener(final ActionListener al) {
		// Only these four components report changes; the node label, task name and check box do
		// not.
		layerBlock_.addActionListener(al);
		operationType_.addActionListener(al);
		configOrder_.addActionListener(al);
		portType_.addActionListener(al);
	}

	/**
	 * ボタン割り当て<br>
	 *
	 * @param al 割り当てる動作オブジェクト
	 */
	public void addNodeChangeButtonListener(final ActionListener al){

		// nodeChangeButton_ is created only in createNodeNamePanel, so this throws
		// NullPointerException if createConfigPanel has not run yet.
		nodeChangeButton_.addActionListener(al);

	}

	/**
	 *　各コンポーネントの配置<br>
	 *@return 作成したパネル
	 */
	public JPanel createConfigPanel() {
		int hgap = 3; // 横マージン
		int vgap = 3; // 縦マージン

		// 左パネル生成
		JPanel lp = new JPanel();
		// The grid has one row per label (seven), matching the seven components added to the right
		// panel. Row i of the label column pairs with row i of the component column, so the add
		// order below must follow LABEL_TEXT.
		lp.setLayout(new GridLayout(LABEL_TEXT.length, 1, hgap, vgap));

		// ラベル生成
		JLabel[] label = new JLabel[LABEL_TEXT.length];
		for (int i = 0; i < LABEL_TEXT.length; i++) {
			label[i] = new JLabel(LABEL_TEXT[i], JLabel.RIGHT);
			lp.add(label[i]);
		}

		// 右パネル生成
		JPanel rp = new JPanel();
		rp.setLayout(new GridLayout(LABEL_TEXT.length, 1, hgap, vgap));

		// テキストフィールドの横幅を設定(列数ベース)
		setTextColumn(20);

		// パネル作成
		rp.add(createNodeNamePanel(hgap, vgap));
		rp.add(taskName_);
		rp.add(layerBlock_);
		rp.add(operationType_);
		rp.add(configOrder_);
		rp.add(portType_);
		rp.add(dummyCheck_);

		// 左右の高さをそろえる
		Dimension dimention = lp.getPreferredSize();
		// The label column takes the component column's height so that the rows line up. The
		// maximum size stops BoxLayout from stretching the label column.
		dimention.height = rp.getPreferredSize().height;
		lp.setPreferredSize(dimention);
		lp.setMaximumSize(dimention);

		// 左右パネルをまとめるパネル
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		// 表示要素の整理
		panel.add(Box.createHorizontalStrut(hgap));
		panel.add(lp);
		panel.add(Box.createHorizontalStrut(hgap));
		panel.add(rp);

		// 余白を設定
		panel.setBorder(BorderFactory.createEmptyBorder(
				vgap, hgap, vgap, hgap));

		// Each call creates new panels and moves the shared components into them.
		return panel;
	}

	/** ノード変更ボタン文言 */
	private static final String NODE_CHANGE_BUTTON = "ノード変更";

	/**
	 * ノードネームのレイアウト生成<br>
	 *
	 * @param hgap 横マージン
	 * @param vgap 縦マージン
	 * @return レイアウト済みパネル
	 */
	private JPanel createNodeNamePanel(int hgap, int vgap) {
		JPanel panel = new JPanel();

		// ボーダーレイアウト設定
		panel.setLayout(new BorderLayout(hgap, vgap));

		// ノード表示テキスト配置
		panel.add(nodeName_, BorderLayout.WEST);

		// 変更ボタン生成
		nodeChangeButton_ = new JButton(NODE_CHANGE_BUTTON);
		// The label sits on the left and the button on the right of the row.
		panel.add(nodeChangeButton_, BorderLayout.EAST);

		return panel;
	}

}
