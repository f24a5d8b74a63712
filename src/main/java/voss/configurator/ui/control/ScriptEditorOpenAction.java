/*
 * Action that opens a script editor window, with its enabled state taken from the server's task
 * list model. The constructor subscribes this object to the dispatcher. initialize then enables
 * the action only if the INTERACTIVE feature is allowed for remote use.
 */
package voss.configurator.ui.control;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;

import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemoteEventDispatcher;
import voss.configurator.remote.Subscriber;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.view.ScriptEditorFrame;

/**
 * スクリプトエディタを開く操作に対するアクション
 *
 */
public class ScriptEditorOpenAction extends AbstractAction implements Subscriber {
    private static final long serialVersionUID = 1L;

    public static final String NAME = "スクリプトエディタ";
    private final RemoteEventDispatcher dispatcher_;
    private final PopupableFrame frame_;

    /**
     * このクラスのコンストラクタ
     * @param dispatcher サーバとの通信の窓口
     * @param aFrame 所属ウィンドウ
     * @throws CantSubscribeException サーバ側でTaskListが登録できない際に投げられる.
     */
    public ScriptEditorOpenAction(RemoteEventDispatcher dispatcher, PopupableFrame aFrame) 
    throws CantSubscribeException {

        // Until initialize runs, the action keeps AbstractAction's default enabled state, which is
        // true.
        super(NAME);
        dispatcher_ = dispatcher;
        frame_ = aFrame;
        dispatcher.subscribe(TaskListModel.class, this);
        
    }

    /**
     * スクリプトエディタを開く
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        // Each invocation builds a new editor window from the owner frame and the shared
        // dispatcher.
        new ScriptEditorFrame(frame_, dispatcher_);
    }

    /**
     * TaskListを引数として登録した結果から<br>
     * ScriptEditorOpenActionのPermissionを設定する<br>
     * INTERACTIVEがある場合にのみ、起動を認める
     * @param publisher TaskListサーバ側でのインスタンス
     */
    public void initialize(Object publisher) {
        
        TaskListModel model = (TaskListModel) publisher;
        try {
            setEnabled(model.isAllowedForRemote(FeatureSubject.INTERACTIVE));
        } catch (RemoteException ex) {
            // On a communication failure the error is shown and the enabled state stays as it was.
            frame_.showRemoteException(ex);
        }
        
    }

    /**
     * Later task list events do not change the permission; it is read only in initialize.
     */
    public void notifyEvent(Event event) {
    }


}
