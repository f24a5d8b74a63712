/*
 * Action that asks the task agent model to suspend, and is enabled only while the status is
 * neither 1 nor 4. Like the step action, it subscribes an inner listener so that each state-change
 * event recomputes that condition.
 */
package voss.configurator.ui.control;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;

import voss.configurator.remote.Event;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.lib.UISubscriber;
import voss.configurator.ui.model.TaskAgentChangeStateEvent;
import voss.configurator.ui.model.TaskAgentModel;

/**
 * コントローラ-一時停止アクション
 * タスクエージェントの稼動を休ませる
 *
 */
public class TaskAgentSuspendAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    
    /** ボタンに使われる名称定義 */
    public static final String NAME = "一時停止";

    /** エージェント操作をするユーザーのウィンドウ */
    private final PopupableFrame frame;
    /** エージェントの処理を行う依頼先のモデル */
    private final TaskAgentModel model;

    /**
     * @param taskAgentModel　サーバ側で稼動している登録されたエージェント
     * @param aFrame 所属ウィンドウ
     */
    public TaskAgentSuspendAction(TaskAgentModel taskAgentModel, PopupableFrame aFrame) {
        super(NAME);
        frame = aFrame;
        model = taskAgentModel;

        // A subscription failure is shown and rethrown as RuntimeException, so the constructor
        // does not complete.
        try {
            model.subscribe(new InnerSubscriber());
        } catch (RemoteException e) {
            frame.showRemoteException(e);
            throw new RuntimeException(e);
        }
        // Sets the initial state from the current status, before any event arrives.
        changeState();
    }

    /**
     * 処理を一時中断する
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        try {
            model.doSuspend();
        } catch (RemoteException e1) {
            frame.showRemoteException(e1);
        }
    }

    /**
     * ボタンの有効/無効を定義しなおす
     */
    private void changeState() {
        try {
            int status = model.getStatus();
            // Example: status 1 enables the step action and disables this one, status 2 does the
            // reverse, and status 4 disables both. If getStatus fails, the state is left as it
            // was.
            setEnabled(status != 4
                    && status != 1);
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
            // Other event types do not touch the button.
            if (event instanceof TaskAgentChangeStateEvent) {
                changeState();
            }
        }
    }

}
