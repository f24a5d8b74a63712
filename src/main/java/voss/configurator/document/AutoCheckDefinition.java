/*
 * Defines one automatic check tied to a configuration identifier and parsed from a check list
 * element. The constructor reads a required name, a timing, skip and retry flags, a compiled
 * target_command template, a response validator built from the same element and an optional wait.
 * Any parse error aborts construction with DocumentException. At run time isMatch decides whether
 * the current context fits the target command template. isValid runs the validator against the
 * telnet prompt only in that case, so a check whose template does not match always passes.
 */
package voss.configurator.document;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.interpreter.CompileException;
import voss.configurator.interpreter.Context;
import voss.configurator.interpreter.ExpandException;
import voss.configurator.interpreter.InterpretException;
import voss.configurator.interpreter.TemplateCompiler;
import voss.configurator.interpreter.TemplateInterpreter;
import voss.configurator.interpreter.VariableExpander;
import voss.configurator.server.CheckDefinition;

public class AutoCheckDefinition extends ConfigIDRecord implements CheckDefinition {
    private final String name_;
    private Map typeDictionary_;

    private TemplateInterpreter targetCommand_;
    private CommandResponseValidater commandResponseValidater_;
    private int timing_;
    private boolean isSkip_;
    private boolean isRetry_;
    private int waitTime_;

    public static final int TIMING_BEFORE_BLOCK = 1;
    public static final int TIMING_AFTER_BLOCK = 2;
    public static final int TIMING_BEFORE_COMMAND = 3;
    public static final int TIMING_AFTER_COMMAND = 4;

    public AutoCheckDefinition(Element element, CheckList checkList) throws DocumentException {
        // The configuration identifier combines this element with the owning check list's device
        // identifier.
        super(new ConfigIdentifier(checkList.getDeviceIdentifier(), element));
        this.name_ = DocumentUtil.getMustAttribute(element, "name");
        setTiming(element);
        setSkip(element);
        setRetry(element);
        setTargetCommand(element);
        setCommandResponseValidater(element);
        setWaitTime(element);
    }

    private void setWaitTime(Element element) {
        // DOM getAttribute yields an empty string for a missing attribute, so an absent wait means
        // 0; a non-numeric value throws NumberFormatException.
        String wait = element.getAttribute("wait");
        if (wait == null || wait.length() == 0) {
            waitTime_ = 0;
        } else {
            waitTime_ = Integer.parseInt(wait);
        }
    }

    public void setTypeDictionary(Map typeDictionary) {
        this.typeDictionary_ = typeDictionary;
    }

    private void setSkip(Element element) {
        // Only the exact text yes enables skipping; Yes, true or a missing attribute all leave it
        // false.
        if (element.getAttribute("skip").equals("yes")) {
            this.isSkip_ = true;
        } else {
            this.isSkip_ = false;
        }
    }

    private void setRetry(Element element) {
        if (element.getAttribute("retry").equals("yes")) {
            this.isRetry_ = true;
        } else {
            this.isRetry_ = false;
        }
    }

    private void setTiming(Element element) throws DocumentException {
        String timing = element.getAttribute("timing");
        // The timing attribute is mandatory: a missing or unlisted value throws, while
        // after_block, for example, gives TIMING_AFTER_BLOCK, which is 2.
        if (timing.equals("before_block")) {
            this.timing_ = TIMING_BEFORE_BLOCK;
        } else if (timing.equals("after_block")) {
            this.timing_ = TIMING_AFTER_BLOCK;
        } else if (timing.equals("before_command")) {
            this.timing_ = TIMING_BEFORE_COMMAND;
        } else if (timing.equals("after_command")) {
            this.timing_ = TIMING_AFTER_COMMAND;
        } else {
            throw new DocumentException("unkown timing:" + timing);
        }
    }

    private void setTargetCommand(Element element) throws DocumentException {
        // getElementsByTagName also finds nested elements; only the first target_command is
        // compiled and any others are ignored.
        NodeList nodeList = element.getElementsByTagName("target_command");
        if (nodeList.getLength() == 0) {
            throw new DocumentException("no target_command tag");
        }
        try {
            this.targetCommand_ = new TemplateCompiler(DocumentUtil.getNormalizeBody((Element)nodeList.item(0))).compile();
        } catch (CompileException e) {
            throw new DocumentException(e);
        }
    }

    private void setCommandResponseValidater(Element element) throws DocumentException {
        // The validator reads its definitions from the whole check element, not from a single
        // child.
        this.commandResponseValidater_ = new XmlCommandResponseValidater(element, true);
    }

    public CommandResponseValidater getValidator() {
        return commandResponseValidater_;
    }

    public boolean isValid(Context context, TelnetPrompt prompt) throws IOException, ExpandException {
        if (isMatch(context)) {
            // Variables in the expected responses are expanded from the context's current
            // variables.
            if (!commandResponseValidater_.isValid(new CommandResponseValidaterContext(prompt, new VariableExpander(context.getVariables())))) {
                return false;
            }
        }
        return true;
    }

    public boolean isMatch(Context context) {
        try {
            // Interpretation serves as the match test: success means the command fits the
            // template, and an InterpretException means it does not.
            targetCommand_.interpret(context);
            return true;
        } catch (InterpretException e) {
            return false;
        }
    }

    public boolean isSkip() {
        return isSkip_;
    }

    public boolean isRetry() {
        return isRetry_;
    }

    /**
     * AutoChecke実行のタイミングを取得する。
     *
     * @return AutoChecke実行のタイミング。以下のいずれかを返す。TIMING_BEFORE_BLOCK,TIMING_AFTER_BLOCK,TIMING_BEFORE_COMMAND,TIMING_AFTER_COMMAND
     */
    public int getTiming() {
        return this.timing_;
    }

    public int getWaitTime() {
        return waitTime_;
    }

    public String getName() {
        return name_;
    }

    public List<String> getVariableNames() {
        // Names of the variables that the compiled target template refers to.
        return targetCommand_.getVariableNames();
    }
}
