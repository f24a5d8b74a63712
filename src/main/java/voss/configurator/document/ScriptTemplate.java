/*
 * Loads a script template from an XML document whose root element carries the template's name, an
 * optional templateId and child elements for the script and its arguments, and looks templates up
 * by ID in a data store. The constructor builds the identifier from the root element, then reads
 * name and ID, and then parses children. It stores the script element as serialized markup text
 * and each argument as a name/description pair. When the document has no templateId, one is
 * generated and written back into the same DOM.
 */
package voss.configurator.document;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * スクリプトテンプレート
 * 
 */
public class ScriptTemplate extends DeviceIDDocument implements DeviceKnowledge {
	
	/**
	* シリアルバージョンUID
	*/
	private static final long serialVersionUID = 1L;
	private final static Log log = LogFactory.getLog(ScriptTemplate.class);
	
	/**
	* rootタグ名
	*/
	public final static String ROOT_TAG_NAME = "script_template";

	/**
	 * 指定されたテンプレートIDを持つスクリプトテンプレートを取得します。
	 * 
	 * @param ds
	 *                データストア
	 * @param templateId
	 *                テンプレートID
	 * @return 該当するスクリプトテンプレート。見つからない場合は null を返します。
	 */
	public static ScriptTemplate getScriptTemplate(IpinfraDataStore ds, String templateId) {
		// Scans every stored template in list order and returns the first whose ID equals
		// templateId. A null templateId never matches, so the result is null. Stored IDs are never
		// null because the constructor always fills them.
		for (ScriptTemplate scriptTemplate : ds.getTable(ScriptTemplate.class).list()) {
			if (scriptTemplate.getTemplateId().equals(templateId)) {
				return scriptTemplate;
			}
		}
		return null;
	}
	
	/**
	* {@link ScriptTemplate} の引数表すValueObjectです。
	*/
	public static class Argument implements Serializable {

		/**
		* シリアルバージョンUID
		*/
		private static final long serialVersionUID = 1L;
		private String name;
		private String description;

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}
	}

	/**
	 * Extends a device identifier with one more component, so templates for the same device can be
	 * told apart.
	 */
	public static class TemplateIdentifier extends DeviceIdentifier implements
			Serializable {
		
		/**
		* シリアルバージョンUID
		*/
		private static final long serialVersionUID = 1L;

		public TemplateIdentifier(DeviceIdentifier deviceId) {
			super(deviceId.getVenderName(), deviceId.getDeviceName(), deviceId
					.getOsName(), deviceId.getOsVersion());
			// An empty string goes in the slot where the element-based constructor puts the
			// template's name attribute, so both forms have the same number of components.
			add("");
		}

		public TemplateIdentifier(Element element) throws DocumentException {
			super(element);
			// 4つめ以降に name 属性を ID として扱う
			add(DocumentUtil.getMustAttribute(element, "name"));
		}
	}

	/**
	 * テンプレート名を取得します。
	 * 
	 * @return テンプレート名を返します。
	 * 
	 */
	public String getName() {
		return name;
	}

	private String name;
	private final List<Argument> arguments = new ArrayList<Argument>();

	public List<Argument> getArguments() {
		return arguments;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getScriptText() {
		return scriptText;
	}

	private String templateId;
	private String scriptText;

	/**
	 * コンストラクタです。
	 * 
	 * @param spts
	 *                script_template 要素を持つドキュメント
	 * @throws DocumentException
	 *             ドキュメントの構造などに問題があった場合
	 */
	public ScriptTemplate(org.w3c.dom.Document spts)
			throws DocumentException {
		// The identifier is parsed from the root element before the fields below are read, so a
		// root element without a name attribute fails here first.
		super(spts, new TemplateIdentifier(spts.getDocumentElement()));
		name = DocumentUtil.getMustAttribute(spts.getDocumentElement(), "name");
		// DOM getAttribute returns an empty string for an absent attribute, so the emptiness test
		// below covers the missing case; the null test only guards.
		templateId = spts.getDocumentElement().getAttribute("templateId");
		if (templateId == null || templateId.length() == 0) {
			// The generated ID is the current time in milliseconds as decimal text, for example
			// "12345" for 12345 ms. Setting it on the root element keeps it if the document is
			// later serialized.
			templateId = Long.toString(System.currentTimeMillis());
			spts.getDocumentElement().setAttribute("templateId", templateId);
		}
		NodeList nodeList = spts.getDocumentElement().getChildNodes();
		// Only direct element children are examined, in document order. A later script element
		// replaces an earlier one's text, while several arguments elements all append to the same
		// list.
		for (int index = 0; index < nodeList.getLength(); index++) {
			org.w3c.dom.Node node = nodeList.item(index);
			if (node instanceof Element) {
				Element element = (Element) node;
				if (element.getTagName().equals("script")) {
					scriptText = getScriptText((Element)node);
				} else if (element.getTagName().equals("arguments")) {
					parseArguments(element);
				}
			}
		}
		// A template without a script child is rejected even if arguments were parsed.
		if (scriptText == null) {
			throw new DocumentException("要素scriptが定義されていません。");
		}
	}

	/**
	 * Every element child becomes an argument whatever its tag name. Text and comment nodes are
	 * skipped.
	 */
	private void parseArguments(Element arguments) throws DocumentException {
		NodeList nodeList = arguments.getChildNodes();
		for (int index = 0; index < nodeList.getLength(); index++) {
			org.w3c.dom.Node node = nodeList.item(index);
			if (node instanceof Element) {
				this.arguments.add(parseArgument((Element) node));
			}
		}
	}

	private Argument parseArgument(Element argument) throws DocumentException {
		Argument result = new Argument();
		result.name = DocumentUtil.getMustAttribute(argument, "name");
		// An absent description attribute becomes an empty string, while an absent name fails
		// through getMustAttribute.
		result.description = argument.getAttribute("description");
		return result;

	}

	/**
	 * 要素からスクリプトテキストを取得します。
	 * 
	 * @param script
	 *                script要素
	 * @return 文字列に変換されたスクリプト
	 * @throws DocumentException
	 *             スクリプトの解釈に失敗した場合
	 * 
	 */
	private String getScriptText(Element script) throws DocumentException {
		// Runs a default Transformer, which performs an identity transform, on the element itself.
		// The resulting text is the script element's markup including its own tags, not only its
		// inner text.
		DOMSource source = new DOMSource(script);
		StringWriter out = new StringWriter();
		StreamResult result = new StreamResult(out);
		try {
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			// Each transformer failure, including the factory configuration Error, is rethrown as
			// a DocumentException that carries the cause's text and the cause itself.
			throw new DocumentException("スクリプトの解釈に失敗しました("
					+ e
					+ ")", e);
		} catch (TransformerException e) {
			throw new DocumentException("スクリプトの解釈に失敗しました("
					+ e
					+ ")", e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new DocumentException("スクリプトの解釈に失敗しました("
					+ e
					+ ")", e);
		}
		return out.toString();
	}
}
