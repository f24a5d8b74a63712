/*
 * generate first substitutes argument values into the template's script text, then parses the
 * result as an XML document and wraps it in a Script together with the data store. Substitution
 * happens on raw text before parsing, so each value is XML-escaped to keep it from changing the
 * document's structure.
 */
package voss.configurator.server;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import voss.configurator.document.DocumentException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.Script;
import voss.configurator.document.ScriptTemplate;

/**
 * スクリプトテンプレートと引数からスクリプトを生成する。
 * <p>
 * テンプレートの script 要素の中の "[引数名]" を引数の値に置き換える。引数にない名前、
 * "[Type:name]"、エスケープされた "\[" はそのまま残し、実行時の変数展開に任せる。
 */
public class ScriptGenerator {
	private static final Log log_ = LogFactory.getLog(ScriptGenerator.class);

	/** エスケープされていない "[名前]" */
	private static final Pattern ARGUMENT_PATTERN = Pattern.compile("(?<!\\\\)\\[([^\\[\\]:]*)\\]");

	private final ScriptTemplate template_;
	private final IpinfraDataStore dataStore_;

	/**
	 * @param template スクリプトテンプレート (見つからなかった場合は null)
	 * @param dataStore スクリプトIDを採番するデータストア
	 */
	public ScriptGenerator(ScriptTemplate template, IpinfraDataStore dataStore) {
		template_ = template;
		dataStore_ = dataStore;
	}

	/**
	 * @param arguments 引数名と値
	 * @return 生成したスクリプト
	 * @throws DocumentException テンプレートがない、またはスクリプトの解釈に失敗した場合
	 */
	public Script generate(Map<String, String> arguments) throws DocumentException, IOException {
		// A null template given to the constructor is only reported here.
		if (template_ == null) {
			throw new DocumentException("スクリプトテンプレートが見つかりません。");
		}
		String text = expand(template_.getScriptText(), arguments);
		log_.debug("generated script: " + text);
		Document document;
		try {
			// Parse errors become DocumentException; an IOException from the parser propagates
			// unchanged.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(text)));
		} catch (SAXException e) {
			throw new DocumentException("スクリプトの生成に失敗しました(" + e + ")", e);
		} catch (ParserConfigurationException e) {
			throw new DocumentException("スクリプトの生成に失敗しました(" + e + ")", e);
		}
		return new Script(document, dataStore_);
	}

	private static String expand(String text, Map<String, String> arguments) {
		StringBuffer result = new StringBuffer();
		Matcher matcher = ARGUMENT_PATTERN.matcher(text);
		while (matcher.find()) {
			// A null map or a name absent from it puts the matched text back, so "[host]" stays
			// "[host]".
			String value = arguments == null ? null : arguments.get(matcher.group(1));
			// quoteReplacement is needed because appendReplacement treats $ and \ in the
			// replacement as group references and escapes.
			matcher.appendReplacement(result,
					Matcher.quoteReplacement(value == null ? matcher.group() : escapeXml(value)));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * & must be replaced first; otherwise the & in the "&lt;" produced for "<" would become
	 * "&amp;lt;".
	 */
	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
