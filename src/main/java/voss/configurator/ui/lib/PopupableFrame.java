/*
 * A frame that shows JOptionPane dialogs for local or remote callers and returns or reports the
 * user's choice. Remote callers use the RMI-exported DialogServiceImpl, whose calls run on the
 * event dispatch thread and wait for a modal answer, or MonitorDialogServiceImpl, which shows a
 * non-modal dialog and returns at once. Every path ends in doDialog, which picks an option-pane
 * builder by the information's type, shows the dialog and reshows a modal one that was closed
 * without a choice. Shown dialogs sit in a synchronized map keyed by their information object so
 * closeDialog can dispose one from another call.
 */
package voss.configurator.ui.lib;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.ui.model.AlittleInputEvent;
import voss.configurator.ui.model.AlternativeQuestionEvent;
import voss.configurator.ui.model.DialogEvent;
import voss.configurator.ui.model.MessageEvent;
import voss.configurator.ui.model.ResultListener;

/**
 * リモートオブジェクトからダイアログを表示可能なフレーム。
 * 利用者はこのクラスを継承するものとする
 */
public class PopupableFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    /**
     * 通信により接続中のダイアログ表示サービス。<br>
     *
     */
    private DialogServiceImpl dialogService_ = null;

    /**
      * 非排他ダイアログ表示サービス。
      */
    private MonitorDialogServiceImpl monitorDialogService_ = null;

    /**
     * ダイアログ表示を依頼する為のリモートオブジェクトを返す。
     */
    public DialogService getDialogService() throws RemoteException {

        // Created on first request and reused; the UnicastRemoteObject constructor exports it,
        // which is where RemoteException can come from.
        if (dialogService_ == null) {
            dialogService_ = new DialogServiceImpl();
        }

        return dialogService_;
    }

    /**
     * 非排他なダイアログを表示させるためのリモートオブジェクトを返す。
     */
    public MonitorDialogService getMonitorDialogService()
            throws RemoteException {

        // Same lazy creation as the modal service, giving one exported instance per frame.
        if (monitorDialogService_ == null) {
            monitorDialogService_ = new MonitorDialogServiceImpl();
        }

        return monitorDialogService_;
    }

    /**
     * {@link DialogService}の実装
     */
    private class DialogServiceImpl extends UnicastRemoteObject implements
            DialogService {
        private static final long serialVersionUID = 1L;

        protected DialogServiceImpl() throws RemoteException {
            super();
        }

        public DialogResult showDialog(final DialogInformation dialogInformation) {
            log.debug("DialogServiceImpl.showDialog(" + dialogInformation +
                    ")");

            // A one-element array lets the Runnable, which can only capture final locals, hand the
            // result back to this thread.
            final DialogResult[] result = new DialogResult[1];
            // RMI calls arrive on RMI threads, so the dialog is built and shown on the event
            // dispatch thread, and this call waits there until the modal dialog is answered.
            runOnEventThread(new Runnable() {
                public void run() {
                    result[0] = PopupableFrame.this.doDialog(dialogInformation, true);
                }
            });
            return result[0];
        }

        public void closeDialog(final DialogInformation dialogInformation) {

            // Disposal also goes through the event thread. It can run while another call is
            // blocked in a modal dialog, because a modal dialog keeps dispatching events.
            runOnEventThread(new Runnable() {
                public void run() {
                    PopupableFrame.this.closeDialog(dialogInformation);
                }
            });
        }
    }

    /**
     * イベントディスパッチスレッド上で処理を実行し、終了まで待つ。
     */
    private void runOnEventThread(Runnable task) {
        // invokeAndWait cannot be called from the event dispatch thread itself, so a task already
        // there runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers up the stack can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the task arrive wrapped. Unchecked exceptions and errors are
            // rethrown as they are, and only a checked cause is wrapped in RuntimeException.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * {@link MonitorDialogService}の実装
     */
    private class MonitorDialogServiceImpl extends UnicastRemoteObject implements
            MonitorDialogService {
        private static final long serialVersionUID = 1L;

        protected MonitorDialogServiceImpl() throws RemoteException {
            super();
        }

        public void showDialog(DialogInformation dialogInformation) throws
                RemoteException {
            log.debug("MonitorDialogServiceImpl.showDialog(" +
                    dialogInformation + ")");

            // Called directly on the calling thread with isModal false, so it returns as soon as
            // the dialog is shown and gives no result.
            PopupableFrame.this.doDialog(dialogInformation, false);
        }
    }

    /**
     * ローカルフレームを使用してダイアログ表示をするための{@link DialogService}の実装。
     */
    private class LocalDialogService implements DialogService {

        /**
         * Not exported for RMI; it shows the dialog on the calling thread with no switch to the
         * event thread.
         */
        public DialogResult showDialog(DialogInformation dialogInformation)
                throws RemoteException {

            return PopupableFrame.this.doDialog(dialogInformation, true);
        }

        public void closeDialog(DialogInformation dialogInformation) {

            PopupableFrame.this.closeDialog(dialogInformation);
        }
    }

    /**
     * ログ
     */
    public static Log log = LogFactory.getLog(PopupableFrame.class);

    /**
     * インスタンスを構築する。
     */
    public PopupableFrame(String title) {
        super(title);
    }

    /**
     * ローカルフレーム用のダイアログサービスを返す。
     */
    public DialogService getLocalDialogService() {
        // A new unexported service is made on each call; it holds no state other than the frame.
        return new LocalDialogService();
    }

    /**
     * ダイアログ表示なしで画面表示を開始する。
     * @param parent ロケーションの基準にするフレーム
     */
    public void startShow(final Component parent) {

        // Both tasks go to the event queue in this order, so the frame is packed and visible
        // before Scrollable clears the preferred sizes; pack therefore still uses the sizes set
        // beforehand.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                PopupableFrame.this.pack();
                PopupableFrame.this.setLocationRelativeTo(parent);
                PopupableFrame.this.setVisible(true);
            }
        });

        SwingUtilities.invokeLater(new Scrollable());
    }

    /**
     * コンテンツペイン内のJScrollPaneの表示サイズを再調整可能にするオブジェクト。
     */
    private class Scrollable implements Runnable {

        /**
         * {@inheritDoc}
         */
        public void run() {

            Container container = PopupableFrame.this.getContentPane();

            scrollable(container);
        }

        /**
         * コンテナの子コンポーネントをスクロール可能にする。
         */
        private void scrollable(Container container) {

            Component[] component = container.getComponents();

            for(int index = 0; index < component.length; index++){

                // A scroll pane is handled and not entered, so scroll panes nested inside its view
                // are left alone; every other container is searched recursively.
                if(component[index] instanceof JScrollPane){

                    revalidatable((JScrollPane)component[index]);
                    continue;
                }

                if(component[index] instanceof Container){
                    scrollable((Container)component[index]);
                }
            }
        }

        /**
         * スクロールペインの表示内容の推奨サイズを解除する。
         */
        private void revalidatable(JScrollPane scrollPane){

            // The cast requires every view held in a scroll pane to be a JComponent.
            JComponent viewPane = (JComponent)scrollPane.getViewport().getView();

            // A null preferred size makes the component compute it from its layout and UI again,
            // so the view can grow or shrink with its contents after the first pack.
            viewPane.setPreferredSize(null);
        }
    }

    /**
     * ダイアログを表示する。
     */
    public DialogResult doDialog(DialogInformation dialogInformation,
            boolean isModal) {

        // Types are checked in this order and the first match wins, so an object implementing
        // several of these interfaces is shown as the earliest one.
        if (dialogInformation instanceof MessageDialog) {

            JOptionPane optionPane = getJOptionPane((MessageDialog)
                    dialogInformation);

            return doDialog(optionPane, dialogInformation, isModal);
        }

        if (dialogInformation instanceof AlittleInputDialog) {

            JOptionPane optionPane = getJOptionPane((AlittleInputDialog)
                    dialogInformation);

            return doDialog(optionPane, dialogInformation, isModal);
        }

        if (dialogInformation instanceof AlternativeQuestionDialog) {

            JOptionPane optionPane = getJOptionPane((AlternativeQuestionDialog)
                    dialogInformation);

            return doDialog(optionPane, dialogInformation, isModal);
        }

        if (dialogInformation instanceof MultiSelectionDialog) {

            JOptionPane optionPane = getJOptionPane((MultiSelectionDialog)
                    dialogInformation);

            return doDialog(optionPane, dialogInformation, isModal);
        }

        // Any other implementation of DialogInformation is rejected, with its title and string
        // form in the message.
        throw new UnsupportedOperationException("DialogInformation:" +
                dialogInformation.getTitle() + "\n" +
                dialogInformation);
    }

    /**
     * リモートシステムから呼び出すイベントオブジェクトを実際に表示するオブジェクトに変換する。
     */
    public void dispatchDialogEvent(DialogEvent event) {

        // Events are always shown modally, and the result goes to the event's listener instead of
        // being returned; each event type uses the matching option-pane builder overload.
        if (event instanceof MessageEvent) {

            JOptionPane optionPane = getJOptionPane((MessageEvent) event);

            showDialog(optionPane, event);
            return;
        }

        if (event instanceof AlittleInputEvent) {

            JOptionPane optionPane = getJOptionPane((AlittleInputEvent) event);

            showDialog(optionPane, event);
            return;
        }

        if (event instanceof AlternativeQuestionEvent) {

            JOptionPane optionPane = getJOptionPane(
                    (AlternativeQuestionEvent) event);

            showDialog(optionPane, event);
            return;
        }

        throw new UnsupportedOperationException("DialogEvent:" +
                event.getTitle() + "\n" +
                event);
    }

    /**
     * 二者択一を問うダイアログを表示するための{@link javax.swing.JOptionPane}を返す。
     */
    private JOptionPane getJOptionPane(
            AlternativeQuestionDialog alternativeQuestionDialog) {

        JOptionPane optionPane = createJOptionPane(alternativeQuestionDialog);

        // Builds two buttons with the default answer first; the text of whichever is clicked
        // becomes the clicked-button value of the result.
        optionPane.setOptions(new Object[]{ alternativeQuestionDialog.
                getDefaultAnser(),
                alternativeQuestionDialog.
                getAnotherAnser()});

        return optionPane;
    }

    /**
     * ちょっとした情報入力を求めるダイアログを表示するための{@link javax.swing.JOptionPane}を返す。
     */
    private JOptionPane getJOptionPane(AlittleInputDialog alittleInputDialog) {

        JOptionPane optionPane = createJOptionPane(alittleInputDialog);

        // With no cancel button the pane has only the OK button, so the user can only confirm.
        if (alittleInputDialog.hasCancelButtonTitle()) {
            optionPane.setOptions(new String[]{ alittleInputDialog.
                    getOKButtonTitle(),
                    alittleInputDialog.
                    getCancelButtonTitle()});
        } else {
            optionPane.setOptions(new String[]{
                    alittleInputDialog.
                    getOKButtonTitle()});
        }

        // メッセージ入力欄を追加
        optionPane.setWantsInput(true);
        return optionPane;
    }

    /**
     *確認のみを求めるダイアログを表示するための{@link javax.swing.JOptionPane}を返す。
     */
    private JOptionPane getJOptionPane(MessageDialog messageDialog) {

        JOptionPane optionPane = createJOptionPane(messageDialog);

        optionPane.setOptions(new Object[]{
                messageDialog.
                getConfirmbuttonTitle()});

        return optionPane;
    }

    /**
     *複数のボタン選択を求めるダイアログのための{@link javax.swing.JOptionPane}を返す。
     */
    private JOptionPane getJOptionPane(MultiSelectionDialog multiSelectionDialog) {

        JOptionPane optionPane = createJOptionPane(multiSelectionDialog);

        // Buttons follow the order in which the subclass added them.
        optionPane.setOptions(multiSelectionDialog.getOptions());

        return optionPane;
    }

    /**
     * ダイアログ情報からダイアログが表示するための{@link JOptionPane}を作成する。
     */
    private JOptionPane createJOptionPane(
            DialogInformation dialogInformation) {

        JOptionPane result = new JOptionPane();

        result.setMessageType(dialogInformation.getMessageType());

        // A message that is not scrollable goes straight into the pane. A scrollable one is put in
        // a text area inside a 450 by 200 pixel scroll pane, so long text does not stretch the
        // dialog.
        if (!dialogInformation.isScrollable()) {
            result.setMessage(dialogInformation.getMessage());
        } else {

            JTextArea textArea = new JTextArea(dialogInformation.getMessage());
            JScrollPane scrollPane = new JScrollPane(textArea);

            scrollPane.setPreferredSize(new Dimension(450,200));

            result.setMessage(scrollPane);
        }

        return result;
    }

    /**
     * ダイアログを表示して結果をイベントオブジェクトの結果リスナで通知する。
     */
    private void showDialog(JOptionPane optionPane, DialogEvent event) {

        // Always modal, so the listener is told only after the user has chosen.
        DialogResult result = doDialog(optionPane, event, true);

        try {
            event.getResultListener().
                    notifyResult(event, result.getClickedButton(), result.getInputString());
        } catch (RemoteException e) {
            // A RemoteException from the listener is reported through showRemoteException, whose
            // dialog exits the program once confirmed.
            showRemoteException(e);
        }
    }

    /**
     * 表示中ダイアログ
     * スレッドセーフとして使用
     */
    private Map<DialogInformation, JDialog> dialogMap_ =
            Collections.synchronizedMap(new HashMap<DialogInformation,
                                        JDialog>());

    /**
     * ダイアログを表示する。
     * @return ユーザの選択結果。非モーダルの場合は<code>null</code>
     */
    private DialogResult doDialog(JOptionPane optionPane,
            DialogInformation dialogInformation, boolean isModal) {

        // The frame is passed as the parent, so the dialog is placed relative to it.
        JDialog dialog = optionPane.createDialog(this,
                dialogInformation.
                        getTitle());

        // Registered before it is shown, because a modal setVisible blocks and closeDialog must
        // find the dialog during that wait.
        dialogMap_.put(dialogInformation, dialog);

        try {
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dialog.setModal(isModal);
            dialog.setResizable(true);

            // For a modal dialog this call blocks until the dialog is hidden or disposed; a
            // non-modal one returns at once with null as the result.
            dialog.setVisible(true);
            if (!isModal) {
                return null;
            }

            Object option = optionPane.getValue();
            Object input = optionPane.getInputValue();
            // -1 is JOptionPane.CLOSED_OPTION, meaning the pane was closed without a button. The
            // dialog is then disposed and the same pane shown again, so closing the window alone
            // does not end the call.
            if ((option instanceof Integer) &&
                    ((Integer) option).intValue() == -1) {

                dialogMap_.remove(dialogInformation);
                dialog.dispose();

                return doDialog(optionPane, dialogInformation, isModal);
            }

            dialog.dispose();
            // The options are button-title strings, so toString of the chosen option gives the
            // clicked title; the input part is whatever the pane's input value holds.
            return new DialogResult(option.toString(), input.toString());
        } finally {
            // Runs on every exit, including the non-modal return and after the recursive reshow,
            // so an entry stays in the map only while its doDialog call is still in progress.
            dialogMap_.remove(dialogInformation);
        }
    }

    /**
     * 指定ダイアログをクローズする。
     */
    public void closeDialog(DialogInformation dialogInfo) {

        // A null key, or a dialog not in the map, is ignored. Disposing a shown modal dialog makes
        // its blocked setVisible return.
        if (dialogInfo != null) {
            JDialog dialog = dialogMap_.get(dialogInfo);
            if (dialog != null) {
                dialog.dispose();
            }
        }
    }

    /**
     * 一般的な例外を表示する。
     */
    public void showNormalException(final String message, final Exception e) {

        // Goes through dispatchDialogEvent, so the caller is blocked until the user confirms.
        dispatchDialogEvent(new MessageEvent() {
            private static final long serialVersionUID = 1L;

            public String getConfirmbuttonTitle() {
                return "OK";
            }

            public int getMessageType() {
                return JOptionPane.ERROR_MESSAGE;
            }

            public String getTitle() {
                return PopupableFrame.this.getTitle();
            }

            public String getMessage() {
                // The exception text, when present, goes on a new line after the caller's message;
                // with message Save failed and exception text disk full, the dialog reads those
                // two lines.
                if (e.getMessage() == null) {
                    return message;
                } else {
                    return message + "\n" + e.getMessage();
                }
            }

            // The listener does nothing, so dismissing this dialog has no effect beyond closing
            // it.
            public ResultListener getResultListener() {
                return new ResultListener() {
                    public void notifyResult(DialogEvent event,
                            String clickedButton, String inputValue) throws
                            RemoteException {
                        //何もしない
                    }
                };
            }

            // Shown in the scrolling text area, so long exception text stays readable.
            public boolean isScrollable() {
                return true;
            }
        });
    }

    /**
     * リモートオブジェクトで発生したRemoteExceptionを表示後システムを終了する。
     * @param e 表示するRemoteException
     */
    public void showRemoteException(final Exception e) {

        dispatchDialogEvent(new MessageEvent() {
            private static final long serialVersionUID = 1L;

            public String getConfirmbuttonTitle() {
                return "終了";
            }

            public int getMessageType() {
                return JOptionPane.ERROR_MESSAGE;
            }

            public String getTitle() {
                return "通信に失敗しました";
            }

            public String getMessage() {
                if (e.getMessage() == null) {
                    return "通信に失敗しました。終了します。\n";
                } else {
                    return "通信に失敗しました。終了します。\n" + e.getMessage();
                }
            }

            public ResultListener getResultListener() {
                return new ResultListener() {
                    public void notifyResult(DialogEvent event,
                            String clickedButton, String inputValue) throws
                            RemoteException {

                        // Runs after the user presses the single button, so the program exits only
                        // once the error has been seen, passing status -1 to System.exit.
                        log.error("RemoteException", e);

                        // 終了させる
                        System.exit( -1);
                    }
                };
            }

            public boolean isScrollable() {
                return true;
            }
        });
    }
}
