/*
 * A visible no-op command that shows the normalized text of a comment element behind a label, and
 * always lets execution continue.
 */
package voss.configurator.document;

import org.w3c.dom.Element;

/**
 * コメントコマンド
 *
 */
public class Comment extends VisibleCommand {
    private final String text_;

    public Comment(Element element) {
        text_ = DocumentUtil.getNormalizeBody(element);
    }

    public boolean isContinual() {
        return true;
    }

    public void perform(CommandContext commandContext)
            throws CommandContextException {
    }

    public String getLineText() {
        return "コメント: " + text_;
    }
}
