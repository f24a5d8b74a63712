/*
 * Parses a telnet_data XML document into the per-device settings an automated telnet session
 * needs: the newline and more-prompt strings, login expectations, a compiled first-prompt
 * template, named prompt modes and auto-input rules. The constructor reads each section in a fixed
 * order. It fails with DocumentException when more_expect or prompt/default_mode is missing or a
 * value is malformed. Before a session starts, setTypeDictionary must supply the type table,
 * because initialPromptState refuses to run without it; setVariables and setLoginTimeout feed the
 * starting Context and InitialPromptContext. checkLoad cross-checks the types named in the first
 * prompt and in the mode prompts against the device's type_list.
 */
package voss.configurator.document.telnet;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.autotelnet.PromptState;
import voss.configurator.autotelnet.StreamTelnetPrompt;
import voss.configurator.autotelnet.TelnetProfile;
import voss.configurator.document.CheckContext;
import voss.configurator.document.CheckResult;
import voss.configurator.document.DeviceIDDocument;
import voss.configurator.document.DeviceIdentifier;
import voss.configurator.document.DeviceKnowledge;
import voss.configurator.document.DocumentException;
import voss.configurator.document.DocumentUtil;
import voss.configurator.document.TypeList;
import voss.configurator.interpreter.CompileException;
import voss.configurator.interpreter.Context;
import voss.configurator.interpreter.EscapedString;
import voss.configurator.interpreter.ExpandException;
import voss.configurator.interpreter.Interpreter;
import voss.configurator.interpreter.TemplateCompiler;
import voss.configurator.interpreter.TemplateInterpreter;
import voss.configurator.interpreter.Type;
import voss.configurator.interpreter.VariableExpander;
import voss.configurator.telnet.LoginTimeoutValue;

public class TelnetData extends DeviceIDDocument implements TelnetProfile,
		DeviceKnowledge, Serializable {
	private static final long serialVersionUID = 1L;
	private final static Log log_ = LogFactory.getLog(TelnetData.class);

	public static String ROOT_TAG_NAME = "telnet_data";
	/**
	 * Kept in escaped form and decoded on every getNewLineCharacter call.
	 */
	private EscapedString newLineCharacter_;
	private String moreString_;
	private String userNameExpect_;
	private String passwordExpect_;
	private TemplateInterpreter firstPromptInterpreter_;
	/**
	 * This field and enterWait_ stay 0 when the login section or their element cannot be read.
	 */
	private int numberOfEnter_ = 0;
	private int enterWait_ = 0;
	/**
	 * Stays null when there is no readable backup_string.
	 */
	private String backupString_ = null;
	/**
	 * The same object is also registered in modeDictionary_ under its own name.
	 */
	private Mode initialMode_;
	/**
	 * Modes are keyed by name, so a later mode with an equal name replaces an earlier one.
	 */
	private final Map<String, Mode> modeDictionary_ = new HashMap<String, Mode>();
	/**
	 * Null until setTypeDictionary is called, because the type table does not come from this
	 * document.
	 */
	private Map<String, Type> typeDictionary_;
	/**
	 * Starts empty, but setVariables can replace it with any map, including null.
	 */
	private Map<String, String> initialVariables_ = new HashMap<String, String>();
	private AccessManagement accessManagement_ = null;
	private LoginTimeoutValue loginTimeout_ = null;

	/**
	 * Must be called before initialPromptState, which throws IllegalStateException while this is
	 * null; the map is stored as given.
	 */
	public void setTypeDictionary(Map<String, Type> typeDictionary)
			throws DocumentException {
		typeDictionary_ = typeDictionary;
	}

	/**
	 * Stored as given. A null map makes initialPromptState skip variable seeding, but it makes
	 * AccessManagement.getAutoInputString throw IllegalStateException once an expect pattern
	 * matches.
	 */
	public void setVariables(Map<String, String> variables) {
		initialVariables_ = variables;
	}

	protected String getUserNameExpect() {
		return userNameExpect_;
	}

	protected String getPasswordExpect() {
		return passwordExpect_;
	}

	protected Interpreter getFirstPromptInterpreter() {
		return firstPromptInterpreter_;
	}

	public String getNewLineCharacter() {
		return newLineCharacter_.getDecodedString();
	}

	public TelnetData(Document document) throws DocumentException {
		super(document, new DeviceIdentifier(document.getDocumentElement()));
		Element root = document.getDocumentElement();

		typeDictionary_ = null;
		setNewLineCharacter(root);
		setFirstPrompt(root);
		// more_expect is mandatory, so a document without it fails here before prompts or login
		// are read.
		setMoreExpect(root);
		// Modes receive this object while it is still being built, so in their constructors they
		// can see only the fields set by the earlier steps.
		setPrompt(root);
		setLogin(root);
		setAccessManagement(root);
	}

	private void setLogin(Element root) throws DocumentException {
		// getElementsByTagName matches descendants at any depth; exactly one login element is
		// honoured, and none or several leave every login field at its default.
		NodeList nodeList = root.getElementsByTagName("login");
		if (nodeList.getLength() == 1) {
			Element element = (Element) nodeList.item(0);
			setUserNameExpect(element);
			setPasswordExpect(element);
			setBackupString(element);
			setEnterWait(element);
			setNumberOfEnter(element);
		}
	}

	/**
	 * Set only when exactly one password_expect exists; otherwise the field stays null.
	 */
	private void setPasswordExpect(Element base) {
		NodeList nodeList = base.getElementsByTagName("password_expect");
		if (nodeList.getLength() == 1) {
			Element element = (Element) nodeList.item(0);
			passwordExpect_ = DocumentUtil.getNormalizeBody(element);
		}
	}

	private void setUserNameExpect(Element base) {
		NodeList nodeList = base.getElementsByTagName("user_name_expect");
		if (nodeList.getLength() == 1) {
			Element element = (Element) nodeList.item(0);
			userNameExpect_ = DocumentUtil.getNormalizeBody(element);
		}
	}

	/**
	 * A DocumentException from getElementBody is swallowed, so backup_string is optional.
	 */
	private void setBackupString(Element baseElement) throws DocumentException {
		try {
			backupString_ = DocumentUtil.getElementBody(baseElement,
					"backup_string");
		} catch (DocumentException e) {
		}
	}

	/**
	 * Unreadable input keeps the default 0, but present non-integer text such as "5s" is a
	 * DocumentException.
	 */
	private void setEnterWait(Element baseElement) throws DocumentException {
		try {
			enterWait_ = Integer.parseInt(DocumentUtil.getElementBody(
					baseElement, "enter_wait"));
		} catch (NumberFormatException nfe) {
			throw new DocumentException("enter_wait is not integer");
		} catch (DocumentException e) {
		}
	}

	private void setNumberOfEnter(Element baseElement) throws DocumentException {
		try {
			numberOfEnter_ = Integer.parseInt(DocumentUtil.getElementBody(
					baseElement, "number_of_enter"));
		} catch (NumberFormatException nfe) {
			throw new DocumentException("number_of_enter is not integer");
		} catch (DocumentException e) {
		}
	}

	/**
	 * Without exactly one new_line_character element, the escaped text \r\n is used as the
	 * default.
	 */
	private void setNewLineCharacter(Element root) throws DocumentException {
		NodeList nodeList = root.getElementsByTagName("new_line_character");
		if (nodeList.getLength() == 1) {
			Element element = (Element) nodeList.item(0);
			newLineCharacter_ = new EscapedString(DocumentUtil
					.getNormalizeBody(element));
		} else {
			newLineCharacter_ = new EscapedString("\\r\\n");
		}

	}

	/**
	 * Compiled once here; compile errors are wrapped as DocumentException, and without the element
	 * the interpreter stays null, which checkLoad treats as naming no types.
	 */
	private void setFirstPrompt(Element root) throws DocumentException {
		NodeList nodeList = root.getElementsByTagName("first_prompt");
		if (nodeList.getLength() == 1) {
			Element element = (Element) nodeList.item(0);
			try {
				TemplateCompiler compiler = new TemplateCompiler(DocumentUtil
						.getNormalizeBody(element));
				firstPromptInterpreter_ = compiler.compile();
			} catch (CompileException e) {
				throw new DocumentException(e);
			}
		}
	}

	/**
	 * default_mode is registered first, so a mode element with an equal name replaces it in the
	 * dictionary while initialMode_ still points to the default_mode object.
	 */
	private void setPrompt(Element root) throws DocumentException {
		NodeList nodeListPrompt = root.getElementsByTagName("prompt");
		if (nodeListPrompt.getLength() == 1) {
			Element prompt = (Element) nodeListPrompt.item(0);
			setDefaultMode(prompt);
			setMode(prompt);
		}
	}

	private void setMode(Element prompt) throws DocumentException {
		NodeList nodeListMode = prompt.getElementsByTagName("mode");
		for (int i = 0; i < nodeListMode.getLength(); i++) {
			Mode mode = new Mode(this, (Element) nodeListMode.item(i));
			modeDictionary_.put(mode.getName(), mode);
		}
	}

	/**
	 * A missing or duplicated default_mode is an error, since initialPromptState always starts
	 * from initialMode_.
	 */
	private void setDefaultMode(Element prompt) throws DocumentException {
		NodeList nodeListDefaultMode = prompt
				.getElementsByTagName("default_mode");
		if (nodeListDefaultMode.getLength() == 1) {
			initialMode_ = new Mode(this, (Element) nodeListDefaultMode.item(0),
					"default");
			modeDictionary_.put(initialMode_.getName(), initialMode_);
		} else {
			throw new DocumentException("no default_mode element");
		}
	}

	/**
	 * Escapes must be exactly two hex digits in brackets. For example, "ab[0x41]cd" becomes
	 * "abAcd": text between matches is copied unchanged and the tail after the last match is
	 * appended afterwards.
	 */
	private void setMoreExpect(Element root) throws DocumentException {
		NodeList nodeList = root.getElementsByTagName("more_expect");
		if (nodeList.getLength() == 1) {
			Element moreExpect = (Element) nodeList.item(0);
			String expectString = DocumentUtil.getNormalizeBody(moreExpect);
			// replace "[0xNN]" hex escapes with the character they denote
			StringBuffer buf = new StringBuffer();
			Pattern pattern = Pattern.compile("\\[0x([0-9a-fA-F]{2})\\]");
			Matcher matcher = pattern.matcher(expectString);
			int last = 0;
			while (matcher.find()) {
				String code = matcher.group(1);
				buf.append(expectString.substring(last, matcher.start()));
				buf.append(Character.toChars(Integer.parseInt(code, 16)));
				last = matcher.end();
			}
			buf.append(expectString.substring(last));
			moreString_ = buf.toString();
		} else {
			throw new DocumentException("no more_expect element");
		}
	}

	/**
	 * Only the first access_management element is used; without one an empty AccessManagement is
	 * created, so a constructed TelnetData never returns null from getAccessManagement.
	 */
	private void setAccessManagement(Element root) throws DocumentException {
		NodeList nodeList = root.getElementsByTagName("access_management");
		if (nodeList.getLength() >= 1)
			accessManagement_ = new AccessManagement((Element) nodeList.item(0));
		else
			accessManagement_ = new AccessManagement();
	}

	@Override
	public DeviceIdentifier getDeviceIdentifier() {
		return (DeviceIdentifier) getIdentifier();
	}

	/**
	 * Builds a new Context on each call from the type dictionary, seeded with the initial
	 * variables when they are non-null.
	 */
	public PromptState initialPromptState(StreamTelnetPrompt prompt)
			throws IOException {
		if (typeDictionary_ == null)
			throw new IllegalStateException("typeDictionary==null");
		Context context = new Context("", typeDictionary_);
		if (initialVariables_ != null)
			context.getVariables().putAll(initialVariables_);
		return new InitialPromptContext(initialMode_, prompt, context,
				loginTimeout_);
	}

	public void setLoginTimeout(LoginTimeoutValue timeout) {
		loginTimeout_ = timeout;
	}

	public String getMoreString() {
		return moreString_;
	}

	/**
	 * Fixed encoding, used for example to turn the more string into bytes for the more filter in
	 * the test.
	 */
	public String getCharacterEncoding() {
		return "EUC-JP";
	}

	/**
	 * An empty name yields null, while an unknown name is an error, so callers can tell "no mode"
	 * from "bad mode"; a null name throws NullPointerException.
	 */
	public Mode getMode(String modeName) throws DocumentException {
		if (modeName.length() == 0)
			return null;
		Mode result = modeDictionary_.get(modeName);
		if (result == null)
			throw new DocumentException("Unknown mode: " + modeName);
		return result;
	}

	/**
	 * Reports the first undefined type it finds with code 500 and stops. Any exception, from the
	 * data-store lookup to validateExitModeChange, also becomes a 500 result carrying its text;
	 * the base-class check runs only when everything passes.
	 */
	@Override
	public CheckResult checkLoad(CheckContext context) {
		try {
			TypeList typeList = context.getDataStore().getTable(
					TypeList.class).get(getDeviceIdentifier());
			Map<String, Type> typeDictionary = typeList
					.getTypeDictionary(getDeviceIdentifier());
			List<String> typeNames = firstPromptInterpreter_ == null ? new ArrayList<String>()
					: firstPromptInterpreter_.getTypeNames();
			for (String typeName : typeNames) {
				if (!typeDictionary.containsKey(typeName)) {
					String msg = getDeviceIdentifier().toString()
							+ "first_prompt: 型 " + "[" + typeName
							+ "] は type_list で定義されていません。";
					return new CheckResult(msg, 500);
				}
			}
			Set<String> modeNames = modeDictionary_.keySet();
			// Extracts type names from placeholders of the form [Name:]; for example, the prompt
			// "[Prompt:]#" yields Prompt, and a name cannot contain brackets.
			Pattern pattern = Pattern.compile("(?:[^\\\\]|)\\[([^\\[\\]]+):\\]");
			for (String modeName : modeNames) {
				Mode mode = modeDictionary_.get(modeName);
				String prompt = mode.getPrompt();
				Matcher matcher = pattern.matcher(prompt);
				while (matcher.find()) {
					String type = matcher.group(1);
					if (!typeDictionary.containsKey(type)) {
						String msg = getDeviceIdentifier().toString()
								+ "mode=" + modeName + "/prompt_character: 型 "
								+ "[" + type
								+ "] は type_list で定義されていません。";
						return new CheckResult(msg, 500);
					}
				}

				// Exit-mode checks for a mode run only after every type in its prompt has been
				// found.
				mode.validateExitModeChange(typeDictionary);
			}

		} catch (Throwable e) {
			return new CheckResult(e.toString(), 500);
		}
		return super.checkLoad(context);
	}

	public String getBackupString() {
		return backupString_;
	}

	public int getNumberOfEnter() {
		return numberOfEnter_;
	}

	public long getEnterWait() {
		return enterWait_;
	}

	public AccessManagement getAccessManagement() {
		return accessManagement_;
	}

	/**
	 * A non-static inner class, so it reads the enclosing object's initialVariables_ as they are
	 * at match time, not as they were at parse time.
	 */
	public class AccessManagement implements Serializable {
		private static final long serialVersionUID = 1L;
		private final List<AutoInput> autoInputs = new ArrayList<AutoInput>();

		public AccessManagement() {
		}

		public AccessManagement(Element node) throws DocumentException {
			NodeList nodeList = node.getElementsByTagName("autoinput");
			for (int i = 0; i < nodeList.getLength(); i++)
				autoInputs.add(new AutoInput((Element) nodeList.item(i)));

		}

		/**
		 * expect is compiled with MULTILINE so that ^ and $ anchor at each line of the received
		 * text; a missing expect or response propagates DocumentException out of the constructor.
		 */
		private class AutoInput implements Serializable {
			private static final long serialVersionUID = 1L;
			private final Pattern expect_;
			private final String response_;

			public AutoInput(Element element) throws DocumentException {
				expect_ = Pattern.compile(DocumentUtil.getElementBody(element,
						"expect"), Pattern.MULTILINE);
				response_ = DocumentUtil.getElementBody(element, "response");
			}
		}

		/**
		 * Rules are tried in document order and the first whose pattern occurs anywhere in src
		 * wins. Its response is variable-expanded and followed by the enter code, and endIndex is
		 * the offset just past the match. Returns null when no rule matches.
		 */
		public AutoInputResult getAutoInputString(String src)
				throws ExpandException {
			for (AutoInput each : autoInputs) {
				Matcher matcher = each.expect_.matcher(src);
				if (matcher.find()) {
					if (initialVariables_ == null)
						throw new IllegalStateException(
								"initialVariables_==null");
					String result = new VariableExpander(initialVariables_)
							.expand(new EscapedString(each.response_))
							+ TelnetPromptMessage.getEnterCode();
					int endIndex = matcher.end();
					return new AutoInputResult(result, endIndex);
				}
			}
			return null;
		}
	}

	/**
	 * An immutable pair whose private constructor means only code inside TelnetData can create it.
	 */
	public class AutoInputResult {
		private final String result;
		private final int endIndex;

		private AutoInputResult(String result, int endIndex) {
			this.result = result;
			this.endIndex = endIndex;
		}

		public int getEndIndex() {
			return endIndex;
		}

		public String getResult() {
			return result;
		}

	}

	public static void main(String[] args) {
		System.out.println(Pattern.compile("hoge*", Pattern.MULTILINE)
				.matcher("aaa\naaahoge").find());
	}
}
