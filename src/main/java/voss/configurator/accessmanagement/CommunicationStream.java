/*
 * Base for one direction of a relay between a telnet user and a node. Each instance runs on its
 * own daemon thread. Subclasses implement run() to read one side and send() to push data on,
 * usually through the paired stream set with setReverseStream(). close() only sets isEnd_ and
 * interrupts the thread; ending the loop is left to run(). start() must come before close(), which
 * uses the thread without a null check.
 */
package voss.configurator.accessmanagement;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.Node;
import voss.configurator.telnet.IOStream;

/**
 * 通信ストリーム Telnetユーザとノード間のデータのやりとり実装。
 */
public abstract class CommunicationStream implements Runnable {
    private static final Log log_ = LogFactory.getLog(CommunicationStream.class);
    // スレッド
    protected Thread thread = null;
    // ターミナル機能を備えたStream
    protected final TelnetIO userIO_;
    // 自分自身の双方向ストリーム
    protected CommunicationStream reverseStream_;
    // 方向
    protected final String direction_;
    // ログ
    protected StringBuffer logBuffer_ = new StringBuffer();
    // ユーザログ
    protected UserLogWriter userLogWriter_;
    // ノードとの入出力Stream
    protected IOStream nodeIOStream_;
    // 切断フラグ
    protected boolean isEnd_ = false;

    /**
     * コンストラクタ.
     * 
     * @param userIO
     *            ユーザとserver間の通信ストリーム
     * @param nodeIOStream
     *            ユーザとNode間の通信ストリーム
     * @param connectNode
     *            接続先ノード
     * @param userLogWriter
     *            ログを保存するwriter
     * @param direction
     *            通信方向タグ
     */
    public CommunicationStream(TelnetIO userIO, IOStream nodeIOStream, Node connectNode, UserLogWriter userLogWriter,
            String direction) {
        super();
        userIO_ = userIO;
        direction_ = direction;
        userLogWriter_ = userLogWriter;
        nodeIOStream_ = nodeIOStream;
    }

    public void start() {
        // The guard makes a second start() call a no-op instead of spawning another thread.
        if (thread == null) {
            // スレッド設定
            thread = new Thread(this);
            // A daemon thread does not keep the JVM alive if the relay is left blocked on I/O.
            thread.setDaemon(true);
            // The class simple name plus the identity hash code lets each relay thread be told
            // apart in logs and thread dumps.
            thread.setName(this.getClass().getSimpleName() + "@" + this.hashCode());
            thread.start();
        }
    }

    public void join() throws InterruptedException {
        // On a stream that was never started, join() returns at once.
        if (thread != null) {
            try {
                thread.join();
            } finally {
                // Logged whether the join completes or is interrupted.
                log_.debug("end join " + this);
            }
        }
    }

    /**
     * ストリームの反対ストリームを設定する。<br>
     * ユーザからの入力があったら、ノード側の入力ストリームにユーザからの入力値を書き込む。<br>
     * ノード側の出力があったら、その出力をユーザストリームに流す。<br>
     * 指定方向はユーザ➔ノード<br>
     * これはScript実行でも同じことをするので共通化するために、setする形とした。
     * 
     * @param reverseStream
     */
    public void setReverseStream(CommunicationStream reverseStream) {
        // The pairing is set from outside after both streams exist, because each side needs a
        // reference to the other.
        reverseStream_ = reverseStream;
    }

    /**
     * ストリームを閉じる。<br>
     * 切断フラグを立て、スレッドに割り込む。
     */
    public void close() throws IOException {
        log_.debug("close(" + this + ")");
        // The flag is set before the interrupt, so a thread woken by the interrupt can find it
        // already set.
        isEnd_ = true;
        // Throws NullPointerException if start() was never called, because thread is still null.
        thread.interrupt();
    }

    /**
     * ストリームを流す継承先で実装する.<br>
     * 入力があるとsendにより逆側の出力ストリームに流れる。
     */
    public abstract void run();

    /**
     * 入力を逆ストリームに流す。
     * 
     * @param str
     */
    public abstract void send(String str) throws IOException;

}
