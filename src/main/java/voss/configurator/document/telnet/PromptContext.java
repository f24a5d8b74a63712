/*
 * Represents one CLI mode of a telnet session as a PromptState. Each instance holds its mode, the
 * shared interpreter context and prompt, a regex for this mode's prompt, and the state it was
 * entered from. command() passes the command text to the mode; when the mode reports a change, it
 * runs the expect/login or case exchange and returns a new PromptContext for the next mode,
 * handing over any text read during the change. receive() reads up to the prompt and prefixes that
 * handed-over text. exit() sends the mode's exit command and returns the parent state.
 */
package voss.configurator.document.telnet;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.autotelnet.PromptState;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.DocumentException;
import voss.configurator.interpreter.Context;
import voss.configurator.interpreter.EscapedString;
import voss.configurator.interpreter.ExpandException;
import voss.configurator.interpreter.RegexType;
import voss.configurator.interpreter.Type;
import voss.configurator.interpreter.VariableExpander;
import voss.configurator.telnet.Case;
import voss.configurator.telnet.CaseReceiver;
import voss.configurator.telnet.ExpectReceiver;

class PromptContext implements PromptState {
    private static final Log log_ = LogFactory.getLog(PromptContext.class);
    private final Mode mode_;
    protected Context context_;
    protected TelnetPrompt prompt_;
    protected String expectPrompt_;
    private final PromptState parentState_;
    /**
     * Text read while changing mode; it is prefixed to the next receive() result.
     */
    private StringBuffer receivedBuffer_ = new StringBuffer();
    /**
     * True when the mode-change exchange has already read past the next prompt, so receive() must
     * not wait on the stream for it.
     */
    private boolean overRead_ = false;

    public PromptContext(Mode mode, TelnetPrompt telnetPrompt, Context context) {
        mode_ = mode;
        context_ = context;
        prompt_ = telnetPrompt;
        // The root state has no parent, so exit() from it returns null.
        parentState_ = null;
    }

    public PromptContext(Mode mode, PromptContext src) 
        throws IOException 
    {
        log_.debug("new PromptContext mode:" + mode + " srcPrompt:" + src);
        mode_ = mode;
        context_ = src.context_;
        prompt_ = src.prompt_;
        parentState_ = src;
        // The prompt regex is built from the new mode against the shared context's current
        // variables.
        initializeExpectPrompt();
    }

    private PromptContext addReceivedBuffer(String string) {
        receivedBuffer_.append(string);
        return this;
    }


    public String toString() {
        return expectPrompt_;
    }


    
    //
    // impl of PromptState
    //

    public String login() throws IOException {
        throw new RuntimeException("unexpected");
    }

    protected void initializeExpectPrompt() throws IOException {
        try {
            log_.debug("initializeExpectPrompt promptTemlate:" + mode_.getPrompt());
            context_.dumpVariable();
            expectPrompt_ = getPromptRegexFor(mode_);
            log_.debug("expectPrompt_:" + expectPrompt_);
        } catch (ExpandException e) {
            throw new IOException(e.getMessage());
        }
    }

    private String getPromptRegexFor(Mode targetMode) throws ExpandException {
        // Variables are expanded first; then each "[Name:]" placeholder is replaced by the type's
        // regex, and the rest of the text is quoted literally. For example, "[Prompt:]>" becomes
        // \Q\E, then the escaped Prompt regex, then \Q>\E.
        String expectPrompt = new VariableExpander(context_.getVariables()).expand(new EscapedString(targetMode.getPrompt()));
        Pattern pattern = Pattern.compile("\\[([^\\[\\]]+):\\]");
        Matcher matcher = pattern.matcher(expectPrompt);
        final Map<String, Type> typeDictionary = context_.getTypeDictionary();
        while (matcher.find()) {
            String typeName = matcher.group(1);
            // A placeholder whose name is not in the type dictionary stops the build with an
            // ExpandException naming the mode.
            if (!typeDictionary.containsKey(typeName)) {
                throw new ExpandException(targetMode.getName() + ": 型 [" + typeName + "] は type_list で定義されていません。");
            }
            RegexType type = (RegexType)typeDictionary.get(typeName);
            String regex = EscapedString.escape(type.getRegex()).toString();
            expectPrompt = matcher.replaceFirst("\\\\E" + regex + "\\\\Q");
            // The matcher is rebuilt on the replaced string, so the loop runs until no placeholder
            // is left.
            matcher = pattern.matcher(expectPrompt);
        };
        expectPrompt = "\\Q" + expectPrompt  + "\\E";
        return expectPrompt;
    }


    public PromptState command(String command) throws IOException {
        context_.setText(command);
        Mode.ModeChange modeChange = mode_.command(context_);
        // Null means the command did not change mode, so this state stays current.
        if (modeChange == null) return this; 
        log_.debug("change mode: " + modeChange);
        Mode newMode = processModeChange(modeChange);
        // A null next mode, as on an exit change, ends the chain and command() returns null.
        if (newMode == null) return null; // exit
        PromptContext nextState = 
            new PromptContext(newMode, this)
            .addReceivedBuffer(receivedBuffer_.toString());
        if (overRead_) nextState.setOverRead();
        receivedBuffer_ = new StringBuffer();
        overRead_ = false;
        return nextState;
    }
    private void setOverRead() {
        overRead_ = true;
    }

    
    private Mode processModeChange(Mode.ModeChange modeChange) 
        throws IOException 
    {
        // A change with a case list is handled by matching several possible outputs; otherwise
        // fixed expect/user name/password steps are used.
        if (modeChange.isCaseDefined())   {
            return processCaseModeChange(modeChange);
        } else {
            return processExpectModeChange(modeChange);
        }
    }
    
    private Mode processCaseModeChange(Mode.ModeChange modeChange) throws IOException {
        log_.debug("Entering case mode change.(isExit: " + modeChange.isExit() + ")");
        try {
            final Mode nextMode = mode_.getNewModeFor(modeChange);
            // The next mode's prompt is added as one more case, so the loop can tell when the
            // exchange is over.
            final Case nextPromptCase = createPromptCaseFor(nextMode);
            CaseReceiver receiver = new CaseReceiver(modeChange.getCaseList(), nextPromptCase);
            while (true) {
                receivedBuffer_.append(receiver.receive(getReader()));
                final Case lastMatch = receiver.getLastMatch();
                // A receive with no match ends the exchange.
                if (lastMatch == null) break;
                if (lastMatch.isResponseDefined()) {
                    // Each matched case that defines a response gets it written back after
                    // variable expansion, and then the loop waits again.
                    writeLineToPrompt(new VariableExpander(context_.getVariables()).expand(new EscapedString(lastMatch.getResponse())));
                }
                if (lastMatch.equals(nextPromptCase)) break;
            }
            // The loop has consumed the next prompt, so the next state's receive() looks for it in
            // the buffer instead.
            overRead_ = true;
            return nextMode;
        } catch (ExpandException e) {
            log_.error("fail to expand", e);
            throw new IOException(e.toString());
        } catch (DocumentException e) {
            log_.error("fail to getNewMode", e);
            throw new IOException(e.toString());
        }
    }
    
    private void writeLineToPrompt(String string) {
        prompt_.getWriter().println(string);
        prompt_.getWriter().flush();
    }


    private Case createPromptCaseFor(Mode nextMode) throws ExpandException {
        if (nextMode != null) return new Case(getPromptRegexFor(nextMode), null);
        else return null;
    }


    private Mode processExpectModeChange(Mode.ModeChange modeChange) throws IOException {
        // An exit change returns before any expect, so nothing is read from the stream.
        if (modeChange.isExit()) {
            log_.debug("found exit command");
            return null;
        }
        // The steps run in this order: expect/response, then user name, then password. Each one is
        // skipped when its expect string is null or empty.
        expect(modeChange);
        userID(modeChange);
        password(modeChange);
        Mode nextMode;
        try {
            nextMode = mode_.getNewModeFor(modeChange);
        } catch (DocumentException e) {
            log_.error("fail to getNewMode",e);
            throw new IOException(e.toString());
        }
        return nextMode;
    }

    private void expect(Mode.ModeChange modeChange) throws IOException {
        String expect = modeChange.getExpect();
        String response = modeChange.getResponse();
        // Without an expect string, the response is not sent either.
        if (expect == null || expect.length() == 0) return;
        receivedBuffer_.append(new ExpectReceiver(expect).receive(getReader()));

        if (response != null && response.length() != 0) {
            try {
                writeLineToPrompt(new VariableExpander(context_.getVariables()).expand(new EscapedString(response)));
            } catch (ExpandException e) {
                log_.error("failed to expand (" + response + ")",e);
                throw new IOException(e.getMessage());
            }
        }
    }

	private Reader getReader() {
		return prompt_.getReader();
	}

    private void userID(Mode.ModeChange modeChange) throws IOException {
        String loginExpect = modeChange.getUserNameExpect();
        if (loginExpect == null || loginExpect.length() == 0) return;
        receivedBuffer_.append(new ExpectReceiver(loginExpect).receive(getReader()));
        // The user name and password come from the node profile's telnet_user_name and
        // telnet_password properties.
        writeLineToPrompt(prompt_.getNodeProfile().getProperty("telnet_user_name"));
    }

    private void password(Mode.ModeChange modeChange) throws IOException {
        String passwordExpect = modeChange.getPasswordExpect();
        if (passwordExpect == null || passwordExpect.length() == 0) return;
        receivedBuffer_.append(new ExpectReceiver(passwordExpect).receive(getReader()));
        writeLineToPrompt(prompt_.getNodeProfile().getProperty("telnet_password"));
    }



    public String receive() throws IOException {
        String received;
        if (overRead_) {
            // The prompt is matched against the buffered text only to consume it; the buffer
            // itself becomes the whole result below.
            new ExpectReceiver(expectPrompt_).receive(new StringReader(receivedBuffer_.toString()));
            overRead_ = false;
            received = "";
        } else {
            received = new ExpectReceiver(expectPrompt_).receive(getReader());
        }
        if (receivedBuffer_.length() != 0) {
            // Text buffered during a mode change comes before what was just received, and the
            // buffer is then emptied.
            received = receivedBuffer_.toString() + received;
            receivedBuffer_ = new StringBuffer();
        }
        return received;
    }

    public PromptState exit() throws IOException {
        // Sends the mode's exit command and returns the parent state; for the root state the
        // parent is null.
        prompt_.sendCommand(mode_.getExitCommand());
        return parentState_;
    }
}
