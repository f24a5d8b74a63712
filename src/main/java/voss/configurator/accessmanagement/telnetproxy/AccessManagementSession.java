/*
 * Serves one client connection on its own thread. run builds an IntegratedAAAClient over the data
 * store and wraps the socket streams in ProxyTelnetIO. It then drives a state machine from
 * UnauthoriazedState, where each perform() returns the next state until one returns null. The
 * session registers itself as the client's logout listener, so a logout closes the socket and
 * telnet I/O from the AAA side. However the loop ends, the finally block closes the connection,
 * the AAA client and the user log.
 */
package voss.configurator.accessmanagement.telnetproxy;

import java.io.IOException;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.IntegratedAAAClient;
import voss.configurator.aaa.LogoutListener;
import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.UserLogWriter;
import voss.configurator.accessmanagement.telnetstate.TelnetState;
import voss.configurator.accessmanagement.telnetstate.UnauthoriazedState;
import voss.configurator.document.DocumentUserFactory;
import voss.configurator.document.remote.DataStoreManager;

public class AccessManagementSession extends Thread implements LogoutListener {
  private final Log log_ = LogFactory.getLog(AccessManagementSession.class);

  /** 統合認証用のクライアント側セッション。 */
  private IntegratedAAAClient integratedAAAClient_;

  /** ユーザとのソケット通信用オブジェクト。 */
  private final Socket socket_;

  /**
   * Set in run once the socket streams are wrapped; it stays null if setup fails earlier, which is
   * why close checks it.
   */
  private TelnetIO telnetIO;
  
  /**
   * 使用しない。
   * 
   * @param server 未使用。
   * @param socket ユーザとのソケット通信用オブジェクト。
   * @throws IOException セッションの初期化に失敗する場合に発生する。
   */
  AccessManagementSession(AccessManagementServer server, Socket socket)
      throws IOException {
    // The server argument is ignored; this behaves exactly like the one-argument constructor.
    setName("UserSession@" + this.hashCode());
    log_.debug("accept: " + socket.toString());
    socket_ = socket;
  }

  /**
   * コンストラクタ。
   * 
   * @param socket 開通させたソケット通信用オブジェクト。
   * @throws IOException セッションの初期化に失敗する場合に発生する。
   */
  AccessManagementSession(Socket socket) throws IOException {
    // Names the thread after this object's hash code, so log lines and thread dumps show a
    // per-session name.
    setName("UserSession@" + this.hashCode());
    log_.debug("accept: " + socket.toString());
    socket_ = socket;
  }

  /**
   * セッションを開始する。セッションは状態遷移形式により動作する。
   * 
   * @see voss.configurator.accessmanagement.telnetstate.TelnetState
   */
  @Override
  public void run() {
    try {
      // If the AAA client cannot be built, the socket is closed and the thread ends before any
      // telnet I/O or state is created.
      this.integratedAAAClient_ =
          new IntegratedAAAClient(new DocumentUserFactory(DataStoreManager
            .getInstance().getDataStore()));
    } catch (IOException e1) {
      log_.error("Cannot use IntegratedAAA", e1);
      close();
      return;
    }
    integratedAAAClient_.setLogoutListener(this);
    final UserLogWriter userLog = new UserLogWriter();

    try {
      // The ProxyTelnetIO constructor already performs character-mode negotiation with the client,
      // so an IOException there also lands in the catch below.
      telnetIO = new ProxyTelnetIO(socket_.getInputStream(), socket_.getOutputStream());

      TelnetState currentState = new UnauthoriazedState(socket_, integratedAAAClient_, userLog,
        telnetIO);
      // A null successor ends the session normally, and an IOException ends it early; both paths
      // reach the same cleanup.
      while (currentState != null) {
        currentState = currentState.perform();
      }
    } catch (IOException e) {
      log_.debug("end of session with Exception.", e);
    } finally {
      // Cleanup order: socket and telnet I/O first, then the AAA client, and only then the log.
      // CLOSE_SESSION is written only if the log writer has a telnet user.
      close();
      integratedAAAClient_.close();
      if (userLog.getTelnetUser() != null) {
        userLog.writeAmsAccessLog(UserLogWriter.CLOSE_SESSION);
      }
      userLog.close();

      log_.debug("end of session.");
    }
  }

  /**
   * Can run twice, from receiveLogout and from run's finally. Each close is caught separately, so
   * the socket is still closed when closing the telnet I/O fails.
   */
  private void close() {
    log_.debug("----- Close session ["
               + socket_.getInetAddress()
               + "] -----");
    try {
      if (telnetIO != null) {
        telnetIO.close();
      }
    } catch (IOException e) {
      log_.error("close error", e);
    }
    try {
      socket_.close();
    } catch (IOException e) {
      log_.error("close error", e);
    }
  }

  /** 
   * {@inheritDoc}
   */
  public void receiveLogout(IntegratedAAAClient sender) {
    // セッションを切断
    close();
  }
}
