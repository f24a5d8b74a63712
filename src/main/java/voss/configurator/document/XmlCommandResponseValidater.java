/*
 * Sends commands read from an XML element over a telnet prompt and checks the joined responses
 * with the element's response matchers. The constructor joins the text of every command element
 * with newlines into one command list and builds the matcher list from all response elements. Each
 * of the three checking methods sends the commands, builds a fresh matching context from the
 * combined response and runs the matchers. The last context is kept in a field so callers can read
 * match details or extracted variables afterwards. Because each call overwrites that field, one
 * instance holds the results of only one check at a time.
 */
package voss.configurator.document;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.interpreter.EscapedString;
import voss.configurator.interpreter.ExpandException;
import voss.configurator.interpreter.Type;
import voss.configurator.interpreter.VariableExpander;

/**
 * XML の command 要素を送信し、その応答を response 要素で判定する。
 * 複数の command があれば順に送り、応答をつなげたものを判定する。
 */
public class XmlCommandResponseValidater implements CommandResponseValidater {

	private static final Log log_ = LogFactory.getLog(XmlCommandResponseValidater.class);

	private final CommandList commandList_;

	private final ResponseMatcherList matchers_;

	/** 最後の判定に使ったコンテキスト */
	private MatchingContext matchingContext_ = null;

	public XmlCommandResponseValidater(Element element, boolean mustMatchingAttr) throws DocumentException {
		StringBuffer buf = new StringBuffer();
		NodeList commands = element.getElementsByTagName("command");
		for (int i = 0; i < commands.getLength(); i++) {
			// getElementsByTagName finds command elements at any depth, in document order.
			buf.append(commands.item(i).getTextContent()).append("\n");
		}
		commandList_ = new CommandList(buf.toString(), null);
		matchers_ = new ResponseMatcherList(element.getElementsByTagName("response"), mustMatchingAttr);
	}

	public boolean isValid(CommandResponseValidaterContext context) throws IOException, ExpandException {
		String response = sendCommands(context.getPrompt(), context.getExpander());
		matchingContext_ = MatchingContext.createForMatching(response).setVariableExpander(context.getExpander());
		return matchers_.isMatch(matchingContext_);
	}

	/**
	 * 変数を展開せずにコマンドを送り、応答を判定する。
	 */
	public boolean isValidWithNoVariable(TelnetPrompt prompt) throws IOException, ExpandException {
		String response = sendCommands(prompt, null);
		matchingContext_ = MatchingContext.createForMatching(response);
		return matchers_.isMatch(matchingContext_);
	}

	/**
	 * 応答から変数を取り出す(結果は getMatchingContext().getResultVariables())。
	 */
	public void setVar(TelnetPrompt prompt, VariableExpander expander, Map<String, Type> typeDictionary)
			throws IOException, ExpandException {
		String response = sendCommands(prompt, expander);
		matchingContext_ = MatchingContext.createForSubstitution(response, typeDictionary).setVariableExpander(expander);
		// The match result is ignored here; the call is made for the variables it fills into the
		// substitution context.
		matchers_.isMatch(matchingContext_);
	}

	private String sendCommands(TelnetPrompt prompt, VariableExpander expander) throws IOException, ExpandException {
		StringBuffer response = new StringBuffer();
		for (int i = 0; i < commandList_.getLength(); i++) {
			String command = commandList_.get(i);
			if (expander != null) {
				// The raw command is escaped first so the expander receives the form it expects,
				// and variables are replaced only when an expander is given.
				command = expander.expand(EscapedString.escape(command));
			}
			log_.debug("send command: " + command);
			response.append(prompt.sendCommand(command));
		}
		return response.toString();
	}

	public MatchingContext getMatchingContext() {
		return matchingContext_;
	}

	public List<String> getResponseBodyList() {
		return matchers_.getBodyList();
	}

	public CommandList getCommandList() {
		return commandList_;
	}

	public String getDetail() {
		return matchers_.getDetail();
	}
}
