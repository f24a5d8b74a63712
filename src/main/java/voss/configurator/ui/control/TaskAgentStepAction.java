/*
 * Action that asks the task agent model for one step per click. It registers an inner subscriber
 * with the model and recomputes its enabled state at construction and on each agent state-change
 * event. Steps are allowed only while the status is 1.
 */
package voss.configurator.ui.control;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.lib.UISubscriber;
import voss.configurator.ui.model.TaskAgentChangeStateEvent;
import voss.configurator.ui.model.TaskAgentModel;

/**
 * コントローラ-ステップ実行用コントローラ
 * タスクエージェントにステップ実行を１回のみ実行させる
 *
 */
public class TaskAgentStepAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "ステップ実行";
    /** オーナーウィンドウ */
    private final PopupableFrame frame;
    /** エージェントの処理を行う依頼先のモデル */
    private final TaskAgentModel model;

    /**
     * @param taskAgentModel サーバ側で稼動しているエージェントの依頼先モデル
     * @param aFrame 所属ウィンドウ
     * @throws CantSubscribeException サーバ側エージェントモデルの取得に失敗すると投げられる
     */
    public TaskAgentStepAction(TaskAgentModel taskAgentModel, PopupableFrame aFrame) 
    throws CantSubscribeException {
        super(NAME);
        frame = aFrame;
        model = taskAgentModel;

        // A subscription failure is shown and rethrown unchecked, so construction fails instead of
        // leaving an action whose state never updates.
        try {
            model.subscribe(new InnerSubscriber());
        } catch (RemoteException e) {
            frame.showRemoteException(e);
            throw new RuntimeException(e);
        }
        // Without this initial check, the button would keep AbstractAction's default enabled state
        // until the first state-change event.
        changeStatus();
    }

    /**
     * ステップ実行する
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // The enabled state is not changed here; it changes only on later state-change events.
            model.doStep();
        } catch (RemoteException e1) {
            frame.showRemoteException(e1);
        }
    }

    /**
     *　現在のステップ実行依頼先サーバの状態に従い、自身の有効フラグを決定する
     */
    private void changeStatus() {
        try {
            // Status 1 enables the action and any other value disables it; a failed getStatus
            // keeps the current state.
            int status = model.getStatus();
            setEnabled(status != 4
                    && status == 1);
        } catch (RemoteException e) {
            frame.showRemoteException(e);
        }
    }

    /**
     * サーバーから非同期的に発行されるエージェント状態更新通知を受け取って、自身の状態を更新するためのクラス
     */
    private class InnerSubscriber extends UISubscriber {

        private static final long serialVersionUID = 1L;

        protected InnerSubscriber() throws RemoteException {
            super();
        }

        public void notifyEvent(Event event) {
            // Events of any other type leave the button as it is.
            if (event instanceof TaskAgentChangeStateEvent) {
                changeStatus();
            }
        }
    }
}
