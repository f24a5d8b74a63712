/*
 * Event carrying a piece of Syslog or Telnet response text for a monitor screen to append. The
 * text is stored as given and returned unchanged.
 */
package voss.configurator.ui.model;

import voss.configurator.remote.Event;

/**
 * 追加文字列を表すイベントです。<br>
 * Syslog、Telnetレスポンスを画面に表示する際に利用されます。
 *
 */
public class TextAppendEvent implements Event {
  private final String appendText;
  
  /**
   * コンストラクタです。
   * @param anAppendText 追加文字列を指定します。
   */
  public TextAppendEvent(String anAppendText) {
    appendText = anAppendText;
  }

  /**
   * 追加文字列を取得します。
   * @return 追加文字列を返します。
   */
  public String getAppendText() {
    return appendText;
  }
}
