/*
 * Swing action that asks for a threefold confirmation, then removes every selected row of the
 * check list table through its model, highest index first.
 */
package voss.configurator.ui.control;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;

import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.lib.YesNoDialog;
import voss.configurator.ui.view.CheckListTable;

/**
 * チェックリスト画面の「削除」操作用アクション
 *
 */
public class CheckListUnloadAction extends AbstractAction {
    public static final String NAME = "削除";
    private final PopupableFrame frame;
    private final CheckListTable table;
    
    /**
     * このクラスのコンストラクタ
     * @param frame 所属ウィンドウ
     * @param table チェック結果を表示するテーブル.行選択をする。
     */
    public CheckListUnloadAction(PopupableFrame frame, CheckListTable table) {
        super(NAME);
        this.frame = frame;
        this.table = table;
    }

    /**
     * タスクの削除操作を認めるかを受け付ける.
     * その後の処理は{CheckListTable.Model}のremoveメソッドに従う.
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        int[] selected = table.getSelectedRows();
        // With no selection, nothing is asked and nothing is removed.
        if (selected.length == 0) {
            return;
        } 
        
        // Declining any of the confirmations leaves the table unchanged.
        if (!YesNoDialog.confirm3times(frame.getLocalDialogService())) {
            return;
        }
        // 行番号がずれないよう、後ろの行から削除する
        List list = new LinkedList();
        for (int i = 0; i < selected.length; i++) {
            list.add(new Integer(selected[i]));
        }
        // Example: selected rows {1, 4, 2} sort to [1, 2, 4] and reverse to [4, 2, 1]; removing
        // row 4 first leaves rows 1 and 2 at their indices.
        Collections.sort(list);
        Collections.reverse(list);
        for (Iterator i = list.iterator(); i.hasNext();) {
            ((CheckListTable.Model)table.getModel()).remove((Integer)i.next());
        }
    }
}
