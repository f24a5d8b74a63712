/*
 * A command carrying popup text that is normalized once from the element body; performing it hands
 * the command to the context's popup handler.
 */
package voss.configurator.document;

import org.w3c.dom.Element;

public class PopupComment extends InvisibleCommand {

  private static final long serialVersionUID = 1L;

  private final String text_;

  public PopupComment(Element element) {
    text_ = DocumentUtil.getNormalizeBody(element);
  }

  public String getText() {
    return text_;
  }

  public void perform(CommandContext context) throws CommandContextException {
    context.doPopupComment(this);
  }
}
