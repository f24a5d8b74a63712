/*
 * Immutable, serializable message dialog with a fixed OK button, message type 1 and non-scrollable
 * text; it only carries the title and message given at construction.
 */
package voss.configurator.server;

import java.io.Serializable;

public class MessageDialog
  implements voss.configurator.ui.lib.MessageDialog, Serializable {
  private final String title_;
  
  private final String text_;

  public MessageDialog(String title, String text) {
    title_ = title;
    text_ = text;
  }
  
  public String getConfirmbuttonTitle() {
    return "OK";
  }

  public int getMessageType() {
    return 1;
  }

  public String getTitle() {
    return title_;
  }

  public String getMessage() {
    return text_;
  }

  public boolean isScrollable() {
    return false;
  }
}
