/*
 * Signals through the IOException hierarchy that IpConnectMethod.connect found no free session for
 * a node.
 */
package voss.configurator.document.telnet;

import java.io.IOException;

/**
 * セッションが最大数を超えた場合の例外クラス
 * 
 */
public class MaxSessionException extends IOException {

  /**
   * コンストラクタ
   */
  public MaxSessionException() {
    super();
  }

  /**
   * コンストラクタ
   * @param message メッセージ
   */
  public MaxSessionException(String message) {
    super(message);
  }

}
