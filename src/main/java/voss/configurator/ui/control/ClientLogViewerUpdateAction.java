/*
 * Listener that refreshes the client log table model with the search type of the mode currently
 * chosen in a combo box.
 */
package voss.configurator.ui.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import voss.configurator.ui.model.ClientLogSearchMode;
import voss.configurator.ui.model.ClientLogTableModel;

/**
 * ログ一覧を更新するためのアクション。
 * 更新には、選択されたモードに応じて発行される
 *
 */
public class ClientLogViewerUpdateAction implements ActionListener {
    private static final long serialVersionUID = 1L;
    private final ClientLogTableModel logTableModel_;
    private final JComboBox modeSelecotor_;

    /**
     * このクラスのコンストラクタ
     * @param model ログテーブルのテーブルモデル.updateメソッドによりテーブルに表示する内容を変更する。結果に応じて、通知が送られて
     * ログテーブルにも更新がかかる。
     * @param combo テーブルに表示する(ログ)の種類を切り替えるコンボボックス。
     */
    public ClientLogViewerUpdateAction(
        ClientLogTableModel model,
        JComboBox combo) {
        
        logTableModel_ = model;
        modeSelecotor_ = combo;
    }
    

    /**
     * 現在のログ種類選択のコンボボックスの値に応じて、ログテーブルの更新をする
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        
        // The combo box must hold only ClientLogSearchMode items and have a selection. Another
        // item type fails the cast, and an empty selection yields null, so getSearchType throws
        // NullPointerException.
        ClientLogSearchMode mode = (ClientLogSearchMode) modeSelecotor_.getSelectedItem();
        logTableModel_.update(mode.getSearchType());
        
    }

}
