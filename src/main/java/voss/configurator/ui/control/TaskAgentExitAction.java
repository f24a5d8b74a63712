/*
 * Action that sends an exit request to the task agent model and shows any communication error in
 * the owner frame.
 */
package voss.configurator.ui.control;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;

import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.model.TaskAgentModel;

/**
 * コントローラー-終了アクション
 * Configurator Client からサーバーに自身の終了を依頼する
 *
 */
public class TaskAgentExitAction extends AbstractAction {
    public static final String NAME = "終了";
    private PopupableFrame frame;
    private TaskAgentModel model;

    /**
     * Unlike the step and suspend actions, this one subscribes to nothing, so it stays enabled
     * whatever the agent's status.
     */
    public TaskAgentExitAction(TaskAgentModel taskAgentModel, PopupableFrame aFrame) {
        super(NAME);
        frame = aFrame;
        model = taskAgentModel;
    }

    /**
     * Configurator Client からサーバーに自身の終了を依頼する
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        try {
            model.doExit();
        } catch (RemoteException e1) {
            frame.showRemoteException(e1);
        }
    }
}
