package voss.configurator.ui.lib;

import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * フォーカス喪失時判断に一定間隔で編集値に変化があるかをチェックするテキストフィルド。
 */
public class IntervalCheckTextField extends JTextField{

    private static final long serialVersionUID = 1L;

    /**
     * フォーカス取得中に配下の編集値に変化があるか否かのチェック間隔。
     */
    private final long interval_;

    /**
     * 編集値の変化を監視するリスナ。
     */
    private IntervalUpdateListener updateListener_;

    /**
     * インスタンスを構築する。
     * @param miliSeconds フォーカス取得中に配下の編集値に変化があるか否かのチェック間隔。(ミリ秒)
     */
    public IntervalCheckTextField(long miliSeconds){
        // Must be positive: scheduleAtFixedRate throws IllegalArgumentException for a zero or
        // negative period when focus is gained.
        this.interval_ = miliSeconds;
    }

    /**
     * インスタンスを構築する。
     * @param miliSeconds フォーカス取得中に配下の編集値に変化があるか否かのチェック間隔。(ミリ秒)
     * @param text 初期設定値
     */
    public IntervalCheckTextField(long miliSeconds,String text){
        super(text);
        this.interval_ = miliSeconds;
    }

    @Override public void addActionListener(ActionListener al) {
        super.addActionListener(al);
        // Monitoring starts only after an action listener is registered, and the first
        // registration adds the single focus listener.
        if (updateListener_ == null) {
            updateListener_ = new IntervalUpdateListener();
            super.addFocusListener(updateListener_);
        }
    }

    /**
     * ファーカスの取得と喪失を検出して、
     * 一定間隔で編集値の変化を監視するリスナ。
     */
    private class IntervalUpdateListener implements FocusListener {

        /**
         * 編集値の変化を監視するタイマの参照
         */
        private ScheduledFuture<?> schedule_;

        /**
         * 監視タイマを実行するスケジューラ
         */
        private ScheduledExecutorService scheduler_;

        /**
         * 前回チェック時の編集値。<br>
         * 編集値に変化したかどうかを調べるためのもの。
         */
        private String text_;

        /**
         * インスタンスを構築する。
         */
        public IntervalUpdateListener(){
            // The text at registration is the baseline for the first comparison.
            text_ = getText();
        }

        /**
         * {@inheritDoc}
         */
        public void focusGained(FocusEvent e) {
            Runnable updateChecker = new Runnable() {
                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            IntervalUpdateListener.this.check();
                        }
                    });
                }
            };
            scheduler_ =
                Executors.newSingleThreadScheduledExecutor();
            // First check after one interval, then at each interval; with 500 ms, checks run 0.5
            // s, 1 s, 1.5 s after focus gain. The scheduler's thread hands each check to the
            // event dispatch thread.
            schedule_ = scheduler_.scheduleAtFixedRate(updateChecker,
                    interval_,interval_, TimeUnit.MILLISECONDS);
            }

        /**
         * {@inheritDoc}
         */
        public void focusLost(FocusEvent e) {

            // The final check catches edits made since the last tick.
            schedule_.cancel(true);
            scheduler_.shutdownNow();
            check();
        }

        /**
         * <p>連動動処理を呼び出すか調べる。</p>
         */
        private void check(){

            // Fires only when the text differs from the baseline; the baseline is read after the
            // listeners run, so a change they make does not fire again.
            if(!text_.equals(IntervalCheckTextField.this.getText())){

                IntervalCheckTextField.this.fireActionPerformed();
                text_ = IntervalCheckTextField.this.getText();
            }
        }
    }
}
