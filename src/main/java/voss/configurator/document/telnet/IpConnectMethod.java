/*
 * Describes a telnet endpoint read from an XML element: the host comes from the element body, the
 * port attribute is optional (default 23), and max_session_number is optional. connect() may first
 * ask the NodeSessionManager singleton whether another session is allowed, and throws
 * MaxSessionException if not. It then opens a TelnetIOStream through the external connector string
 * and registers the connection with the manager. Equality and hashing use only the socket address,
 * so instances with the same host and port compare equal whatever their connector or session
 * limit.
 */
package voss.configurator.document.telnet;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

import voss.configurator.document.DocumentUtil;
import voss.configurator.telnet.IOStream;
import voss.configurator.telnet.TelnetIOStream;

/**
 * Ipを利用した接続方法に関するクラス
 * 
 */
public class IpConnectMethod implements ConnectMethod, Serializable {

  /** serialVersionUID */
  private static final long serialVersionUID = 1L;
  private static final Log log_ = LogFactory.getLog(
      IpConnectMethod.class);

  /** ADDR-SPEC */
  private final InetSocketAddress address_;

  /** 外部接続指示文字列 */
  private final String externalConnector_;
  
  /** 同時接続 */
  private final Integer maxSession_;

  /** DEFAULT PORT */
  private static int DEFAULT_TELNET_PORT = 23;
  
  /**
   * コンストラクタ
   */
  private IpConnectMethod() {
    // Blocks construction without an element; only the element constructor yields a usable
    // instance.
    throw new UnsupportedOperationException();
  }
  
  
  /**
   * コンストラクタ
   * @param element 依存関係登録情報
   * @param externalConnector 外部接続指示文字列
   */
  public IpConnectMethod(Element element, String externalConnector) {

    DocumentUtil.getNormalizeBody(element);

    int port = DEFAULT_TELNET_PORT;
    if (element.hasAttribute("port")) {
      // A non-numeric port attribute throws NumberFormatException from Integer.parseInt.
      port = Integer.parseInt(element.getAttribute("port"));
    }

    if (element.hasAttribute("max_session_number")) {
      maxSession_ = Integer.parseInt(
          element.getAttribute("max_session_number"));
    } else {
      // A null value means the element gave no session limit.
      maxSession_ = null;
    }

    // InetSocketAddress tries to resolve the host name here and rejects ports outside 0 to 65535
    // with IllegalArgumentException.
    address_ = new InetSocketAddress(
        DocumentUtil.getNormalizeBody(element), port);
    externalConnector_ = externalConnector;
  }

  /**
   * 実際の接続を行う
   * @param isCheckSessionMax セッション数の調査を行うか
   * @return IO ストリーム
   * @throws IOException 入出力に不備がある場合もしくは接続 MAX を超過している場合
   */
  public synchronized IOStream connect(
      boolean isCheckSessionMax) throws IOException {
    
    log_.debug("connect to " + address_);
    // 同時接続数の調査
    // セッションマネージャーから接続数を調査する
    if (isCheckSessionMax) {
      // The check and the registration below both run inside this synchronized method, so calls on
      // the same instance cannot interleave between them.
      if (!NodeSessionManager.getInstance().isAvailable(this)) {
        throw new MaxSessionException();
      }
    }
    
    IOStream result = new TelnetIOStream(
        externalConnector_, address_.getAddress(), address_.getPort());
    
    // セッションマネージャー関連
    NodeSessionManager.getInstance().addNodeConnection(this);
    return result;
  }

  /**
   * address を取得する
   * @return address
   */
  public InetSocketAddress getAddress() {
    return address_;
  }
  
  /**
   * 接続 MAX 数を取得する
   * @return 接続 MAX 数
   */
  public Integer getMaxSession() {
    return maxSession_;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof IpConnectMethod)) {
      return false;
    }
    // Only the address is compared; the connector string and session limit play no part.
    return address_.equals(((IpConnectMethod) o).address_);
  }

  @Override
  public int hashCode() {
    return address_.hashCode();
  }
}
