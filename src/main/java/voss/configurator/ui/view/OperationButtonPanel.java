/*
 * Builds a panel with one button per Action, in array order, after a leading 20-pixel strut. Each
 * action that implements ButtonSettable gets its own button after the button is added, so it can
 * keep and change it. The one-argument constructor uses a horizontal BoxLayout; the other uses the
 * layout given.
 */
package voss.configurator.ui.view;

import java.awt.LayoutManager;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * 動作実行用のボタン<br>
 * 各動作割り当て済みのボタンを作成する機能を有するクラス<br>
 *
 */
public class OperationButtonPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * 動作実装オブジェクトを用いてパネルを作成<br>
	 *
	 * @param actions 動作オブジェクトの配列
	 */
	public OperationButtonPanel(Action[] actions) {
		// レイアウト指定
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// The layout is set before buttons are added, so they are laid out with it.
		initializePanel(actions);

	}

	/**
	 * 動作実装オブジェクトとレイアウトオブジェクトを用いてパネルを作成<br>
	 *
	 * @param actions 動作オブジェクトの配列
	 * @param layout  コンポーネントに適用するレイアウト
	 */
	public OperationButtonPanel(Action[] actions, LayoutManager layout) {
        // レイアウト設定
        setLayout(layout);
        // Components are added without constraints, so the layout given must accept plain add
        // calls.
        initializePanel(actions);
	}

	/**
	 * 渡された配列からパネルを構築する<br>
	 *
	 * @param actions 動作オブジェクト配列
	 */
	private void initializePanel(Action[] actions) {
		// 間隔のための水平スペース
		add(Box.createHorizontalStrut(20));

		// An empty array leaves only the strut.
		for (int i = 0; i < actions.length; i++) {
			JButton each = new JButton(actions[i]);
			add(each);
			// アクション設定用メソッドを実行
			if (actions[i] instanceof ButtonSettable) {
				((ButtonSettable) actions[i]).setButton(each);
			}
		}
	}

	/**
	 * パネルにボタンが追加されたあとに動作が<br>
	 * 呼ばれる。ボタンを支配する場合にはこのインターフェースを実装し<br>
	 * ボタンインスタンスの登録を行う<br>
	 *
	 */
	public static interface ButtonSettable {
		/**
		 * Called once for each button, right after the button is added to the panel.
		 */
		public void setButton(JButton button);
	}

}
