/*
 * Shows remote task output in a text area. subscribe registers a MonitorListener with a publisher.
 * Each TextAppendEvent is appended to the area and, when a ClientTaskLogger has been set, is also
 * written to that log file. DialogEvents are passed to the owning frame. setLogInstance can change
 * the logger at any time, and null turns file logging off.
 */
package voss.configurator.ui.view;

import java.rmi.RemoteException;

import javax.swing.JTextArea;

import voss.configurator.remote.CantSubscribeException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemotePublisher;
import voss.configurator.ui.lib.PopupableFrame;
import voss.configurator.ui.lib.UISubscriber;
import voss.configurator.ui.model.DialogEvent;
import voss.configurator.ui.model.TextAppendEvent;

/**
 * ログの出力先
 *
 */
public class MonitorPanel extends JTextArea {

    private static final long serialVersionUID = 1L;

    private final PopupableFrame frame; // ダイアログ表示用フレーム

    /**
     * When this is null, text is only displayed and is not written to a file.
     */
    private ClientTaskLogger log_ = null;

    public void setLogInstance(ClientTaskLogger log) {
        log_ = log;
    }

    // コンストラクタ
    public MonitorPanel(final PopupableFrame frame)
            throws CantSubscribeException {
        // This only stores the frame; no events arrive until subscribe is called.
        this.frame = frame;
    }

    // 結果リスナーの登録
    public void subscribe(final RemotePublisher publisher)
            throws CantSubscribeException {
        try {
            // Each call creates a new listener object.
            publisher.subscribe(new MonitorListener());
        } catch (RemoteException e) {
            // The RMI failure is wrapped so callers deal with only one exception type.
            throw new CantSubscribeException(e);
        }
    }

    // 非公開のデータ描画メソッド
    private void appendText(final TextAppendEvent e) {
        final String text = e.getAppendText();

        // The text is written to the file before it is shown.
        if (log_ != null) {
            log_.add(text);
        }

        // データを追記
        append(text);

        // 自動スクロール
        setCaretPosition(getText().length());
    }

    /**
     * リモートからの結果通知を受け取るインターフェース
     */
    private class MonitorListener extends UISubscriber {

        private static final long serialVersionUID = 1L;

        protected MonitorListener() throws RemoteException {
        }

        // 結果通知
        @Override
        public void notifyEvent(final Event event) {
            // The two type checks are independent, so an event matching both types is both
            // appended and dispatched.
            if (event instanceof TextAppendEvent) {
                appendText((TextAppendEvent) event);
            }

            if (event instanceof DialogEvent) {
                frame.dispatchDialogEvent((DialogEvent) event);
            }
        }
    }
}
