/*
 * Shared base for permit/deny rule sets. The constructor parses the element into parallel lists of
 * compiled patterns and verdicts, and isAllowed scans them in order. Subclasses choose which
 * subjects apply and which string is matched.
 */
package voss.configurator.document.authorization;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;

import voss.configurator.aaa.Subject;
import voss.configurator.document.DocumentException;

/**
 * &lt;X default='permit|deny'&gt;&lt;permit&gt;正規表現&lt;/permit&gt;&lt;deny&gt;正規表現&lt;/deny&gt;&lt;/X&gt;
 * の形の権限定義。文書順に見て最初に全体一致した permit/deny で決まり、どれにも一致しなければ default
 * (省略時は deny)。
 */
abstract class PatternAuthorization implements Authorization {

	private static final long serialVersionUID = 1L;

	private final boolean defaultPermit_;

	private final List<Pattern> patterns_ = new ArrayList<Pattern>();

	private final List<Boolean> permits_ = new ArrayList<Boolean>();

	PatternAuthorization(Element element) throws DocumentException {
		String def = element.getAttribute("default").trim();
		// An empty or missing default is accepted and means deny; default=' permit ' is trimmed
		// and permits.
		if (def.length() != 0 && !def.matches("permit|deny")) {
			throw new DocumentException("default 属性は permit か deny です(" + element.getTagName() + ")");
		}
		defaultPermit_ = def.equals("permit");
		for (org.w3c.dom.Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Text, comments and whitespace between children are skipped, so only element children
			// are checked.
			if (!(node instanceof Element)) continue;
			String tag = node.getNodeName();
			if (!tag.equals("permit") && !tag.equals("deny")) {
				throw new DocumentException("タグ[" + tag + "] は " + element.getTagName() + " 直下に書くことは出来ません。");
			}
			try {
				// Pattern text is trimmed, and matches() requires the whole string, so 'show.*'
				// permits 'show run' but not 'do show run'.
				patterns_.add(Pattern.compile(node.getTextContent().trim()));
			} catch (PatternSyntaxException e) {
				throw new DocumentException(e);
			}
			permits_.add(Boolean.valueOf(tag.equals("permit")));
		}
	}

	/**
	 * subject から判定に使う文字列を取り出す。
	 */
	protected abstract String getText(Subject subject);

	public boolean isAllowed(Subject subject) {
		String text = getText(subject);
		for (int i = 0; i < patterns_.size(); i++) {
			if (patterns_.get(i).matcher(text).matches()) {
				return permits_.get(i).booleanValue();
			}
		}
		return defaultPermit_;
	}
}
