/*
 * Keeps one file-backed data store open and moves parsed XML documents into or out of it. The
 * constructor opens the store file and loads its contents as a privileged user, so every later
 * load or unload works on the stored state. Both load and unload go through create, which parses
 * the XML with a default DOM builder and has the factory build the document against the same
 * store. Each successful change is then written back with save.
 */
package voss.configurator.document;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.document.datastore.FileDataStore;

/**
 * データストアファイルに XML 文書をロード/アンロードする。
 * ロードは 解析 → 文書の生成 → ロードチェック → 登録(同じ識別子のものは置き換え) → 保存 の順。
 */
public class Loader {

	private static final Log log_ = LogFactory.getLog(Loader.class);

	private final IpinfraDataStore dataStore_;

	/**
	 * @param storeFile データストアファイル(無ければ作られる)
	 */
	public Loader(File storeFile) throws IOException, DocumentException {
		dataStore_ = new IpinfraDataStoreImpl(FileDataStore.newInstance(storeFile));
		dataStore_.load(new PrivilegedUser());
	}

	public IpinfraDataStore getDataStore() {
		return dataStore_;
	}

	/**
	 * @throws DocumentException 文書が不正、ロードチェックに失敗、または識別子が重複した場合
	 *             (重複のときは getCause() が DuplicatedException)
	 */
	public void load(File xmlFile) throws SAXException, ParserConfigurationException, DocumentException, IOException {
		IpinfraDocument document = create(xmlFile);
		// The check runs before any change to the store, so a failed check leaves both the store
		// and its file untouched.
		CheckResult result = document.checkLoad(new CheckContext(dataStore_, new PrivilegedUser()));
		if (!result.isSuccess()) {
			throw new DocumentException("ロードチェック失敗 " + xmlFile + "\n" + result.getIndentedMessage(), result.getThrowable());
		}
		try {
			// A duplicate is rewrapped so callers see a single exception type, with the
			// DuplicatedException kept as the cause.
			dataStore_.addCarefully(document);
		} catch (DuplicatedException e) {
			throw new DocumentException("ロード失敗 " + xmlFile + " (" + e.getMessage() + ")", e);
		}
		dataStore_.save();
		log_.info("loaded: " + xmlFile + " " + document);
	}

	public void unload(File xmlFile) throws SAXException, ParserConfigurationException, DocumentException, IOException {
		IpinfraDocument document = create(xmlFile);
		// A document that is not found is only logged, and the store is still saved.
		if (!dataStore_.remove(document)) {
			log_.warn("not found in the data store: " + xmlFile + " " + document);
		}
		dataStore_.save();
	}

	private IpinfraDocument create(File xmlFile) throws SAXException, ParserConfigurationException, IOException, DocumentException {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile);
		return IpinfraDocumentFactory.create(document, dataStore_);
	}
}
