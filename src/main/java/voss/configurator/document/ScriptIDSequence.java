/*
 * Persists the script id counter as a document whose root element text is the next id to hand out.
 * A new sequence starts at START_VALUE, and a loaded one parses the root text as a long. nextID
 * returns the current value, increments it and writes the new value back into the DOM. The static
 * helper uses the first sequence in the datastore table.
 */
package voss.configurator.document;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ScriptIDSequence extends IpinfraDocument {

	public static final String ROOT_TAG_NAME = "script_id_sequence";
	public static final int START_VALUE = 0;

	private long currentID_;
	
	public ScriptIDSequence(Document document) {
		super(document, new UniqueIdentifier());
		// A root body that is not a plain long makes parseLong throw NumberFormatException.
		currentID_ = Long.parseLong(DocumentUtil.getNormalizeBody(document.getDocumentElement()));
	}

	public ScriptIDSequence() {
		super(createDocument(), new UniqueIdentifier());
	}

	private static Document createDocument() {
		final DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		catch (FactoryConfigurationError e) {
			throw new RuntimeException(e);
		}
		
		final Document result = builder.newDocument();

		final Element element = result.createElement(ROOT_TAG_NAME);
		
		final org.w3c.dom.Node textNode = result.createTextNode(Integer
				.toString(START_VALUE));
		element.appendChild(textNode);
		result.appendChild(element);
		
		return result;
	}

	public CheckResult checkLoad(CheckContext context) {
		// ロードチェックは不要のため、常に成功の結果を返す。
		return new CheckResult();
	}

	// 現在の id を返し、スクリプト id をインクリメントする。
	public synchronized long nextID() {
		// Post-increment: with a body of "5", this returns 5 and leaves 6 both in the field and in
		// the document.
		long result = currentID_++;
		update();
		return result;
	}

	private void update() {
		final Element element = document_.getDocumentElement();
		// Assumes the root's first child is the single text node, as built by createDocument.
		element.getFirstChild().setNodeValue(Long.toString(currentID_));
	}
	
	public static long nextID(IpinfraDataStore ds) throws DocumentException {
		final List<ScriptIDSequence> list = ds.getTable(ScriptIDSequence.class).list();
		
		// An empty table is reported as an error instead of creating a new sequence.
		if (list.size() == 0) {
			throw new DocumentException("empty ScriptIDSequence (recreate datastore file)");
		}
		return list.get(0).nextID();
	}
}
