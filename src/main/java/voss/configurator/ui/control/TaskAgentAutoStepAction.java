/*
 * Action that asks the task agent model to run its automatic stepping, and is enabled only while
 * the agent reports status 1. It subscribes an inner listener to the model, so each state-change
 * event re-reads the status. After the first click it relabels itself.
 */
package voss.configurator.ui.control;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Action;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.lib.UISubscriber;
import voss.configurator.ui.model.TaskAgentChangeStateEvent;
import voss.configurator.ui.model.TaskAgentModel;

/**
 * コントローラ-オートステップアクション
 * タスクエージェントの自動ステップ実行を繰り返す
 *
 */
public class TaskAgentAutoStepAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "一括実行";


    private final PopupableFrame frame;
    private final TaskAgentModel model;

    /**
     * @param taskAgentModel TaskAgentサーバ版の振る舞いをするクラス
     * @param aFrame 所属ウィンドウ
     * @throws CantSubscribeException TaskAgentが購読されていないと呼び出し時に投げられる
     */
    public TaskAgentAutoStepAction(TaskAgentModel taskAgentModel, PopupableFrame aFrame) 
    throws CantSubscribeException {
        super(NAME);
        frame = aFrame;
        model = taskAgentModel;

        // A RemoteException while subscribing is shown to the user and rethrown unchecked, so the
        // action is never built without its state listener.
        try {
            model.subscribe(new InnerSubscriber());
        } catch (RemoteException e) {
            frame.showRemoteException(e);
            throw new RuntimeException(e);
        }
        // Sets the initial enabled state; after this, the state changes only on state-change
        // events.
        changeStatus();
    }


    /**
     * 処理を開始する
     * @param e
     */
    public void actionPerformed(ActionEvent e) {

        try {
            // The label changes to the resume text even when doAutoStep fails, because putValue
            // runs after the catch.
            model.doAutoStep();
        } catch (RemoteException e1) {
            frame.showRemoteException(e1);
        }
        // 一括実行を開始した後は、ラベルを一括実行再開に変えておく
        putValue(Action.NAME, "一括実行再開");
    }

    private void changeStatus() {
        try {
            // Enabled only when the status is 1; for example, status 2 or 4 disables it. If
            // getStatus fails, the previous enabled state is kept.
            int status = model.getStatus();
            setEnabled(status != 4
                && status == 1);
        } catch (RemoteException e) {
            frame.showRemoteException(e);
        }
    }
    
    private class InnerSubscriber extends UISubscriber {

        private static final long serialVersionUID = 1L;

        protected InnerSubscriber() throws RemoteException {
            super();
        }

        public void notifyEvent(Event event) {
            // Other event types are ignored.
            if (event instanceof TaskAgentChangeStateEvent) {
                changeStatus();
            }
        }
    }
}
