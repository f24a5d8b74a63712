/*
 * Action that runs a check on the single selected task in the task list table and shows the result
 * in a dialog. The constructor subscribes this object to the dispatcher for the task list model,
 * and initialize stores that model for later clicks. The task is identified by the value in the
 * task ID column of the selected row.
 */
package voss.configurator.ui.control;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.server.CheckResultDialog;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.model.TaskListModel;

/**
 * チェック実行をするアクション
 *
 */
public class TaskListExecuteCheckAction extends AbstractAction implements Subscriber {
    private static final long serialVersionUID = 1L;

    public static final String NAME = "チェック実行";
    private final PopupableFrame frame;

    /**
     * Used only to read the selection and the task ID cell.
     */
    private JTable table;

    /** チェック実行を依頼するタスクリストのモデル */
    private TaskListModel model;

    /**
     * このクラスのコンストラクタ
     * @param dispatcher サーバとの接続のための窓口
     * @param aFrame 所属ウィンドウ
     * @param aTable チェックしたいタスクを管理されているタスクリストの画面
     * @throws CantSubscribeException サーバ側でTaskListが登録できない際に投げられる.
     */
    public TaskListExecuteCheckAction(RemoteEventDispatcher dispatcher, PopupableFrame aFrame, JTable aTable) 
    throws CantSubscribeException {

        super(NAME);
        frame = aFrame;
        table = aTable;
        // model stays null until initialize is called, so a click before then fails with
        // NullPointerException at executeCheck.
        dispatcher.subscribe(TaskListModel.class, this);

    }
    
    /**
     * 選択したタスクの判定を行う
     * @param e
     */
    public void actionPerformed(ActionEvent e) {

        if (table.getSelectedRow() == -1) {
            // 何も選択されていないときは無視する
            return;
        }
        // もしかして複数行選択されているかもしれないので
        try {
            // The wait cursor is set inside the try, so the finally block restores the default
            // even after a RemoteException or an error dialog.
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // With two or more rows selected, only an error message is shown and no check runs.
            if (table.getSelectedRows().length > 1) {
                String msg =
                    "チェック実行は、タスクを一つだけ選択した状態で行って下さい。";
                JOptionPane.showMessageDialog(frame.getFocusOwner(),
                    msg,
                    "タスクリスト",
                    JOptionPane.ERROR_MESSAGE);
            } else {
                // The selected row is a view index, and the table's own getValueAt also takes view
                // indices, so it matches the displayed order.
                int row = table.getSelectedRow();
                // The column is found by the identifier "タスクID", which defaults to the header
                // text. Renaming that header makes getColumnIndex throw
                // IllegalArgumentException.
                int column = table.getColumnModel().getColumnIndex("タスクID");
                // A null cell would throw NullPointerException here; the cell's string form is the
                // task ID sent to the server.
                String taskId = table.getValueAt(row, column).toString();
                
                // executeCheck runs on the server with a null second argument. Its result is
                // wrapped in a CheckResultDialog and shown through the frame's dialog service.
                frame.getDialogService().showDialog(new CheckResultDialog(model.executeCheck(taskId, null)));
            }        
        } catch (RemoteException ex) {
            frame.showRemoteException(ex);
        } finally {
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        
        
    }

    public void notifyEvent(Event event) {
        // 特に何もしない.
    }

    /**
     * Called with the task list model; this is the only place the field is set, and a later call
     * replaces the earlier model.
     */
    public void initialize(Object publisher) {
        model = (TaskListModel) publisher;
    }
}
