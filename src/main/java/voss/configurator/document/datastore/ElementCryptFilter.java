/*
 * Encrypts the text of configured elements before a document is saved and decrypts it after
 * loading, using an AESCipher built from a key string. create() reads the key and a file of
 * element names, one per line, from system properties. It ties that list to documents whose root
 * element is named node; documents with any other root pass through as the same instance. Both
 * directions work on a deep copy, so the caller's document keeps its plain text.
 */
package voss.configurator.document.datastore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import voss.configurator.util.AESCipher;
import voss.configurator.util.CryptException;

/**
 * 特定の要素を暗号化して保存するフィルター
 */
public class ElementCryptFilter implements DocumentFilter {
	private final Log log_ = LogFactory.getLog(ElementCryptFilter.class);
	/**
	 * 暗号化エンジン
	 */
	private AESCipher cipher_;
	
	/**
	 * 暗号化対象要素のマップ。
	 * key: ドキュメント種別,
	 * value: 要素名のリスト
	 */
	private Map<String, List<String>> targetElementMap_;
	
	private ElementCryptFilter(String keyString, Map<String, List<String>> targetElementMap) {
		cipher_ = new AESCipher(keyString);
		targetElementMap_ = targetElementMap;
	}
	
	/**
	 * システムプロパティの設定からフィルターを生成する。
	 * @return
	 * @throws IOException
	 */
	public static ElementCryptFilter create() throws IOException {
		String keyString = System.getProperty("knowledge.node.encryptionKey");

		//ターゲット要素リストの読み込み
		String fileName = System.getProperty("knowledge.node.encryptionTargetElementList");

		BufferedReader elementListFile = 
			new BufferedReader(new FileReader(new File(fileName)));
		
		List<String> targetElementList = new ArrayList<String>();

		String line;
		// Blank lines are skipped, but other lines are kept exactly as read, without trimming, so
		// stray spaces become part of the element name to look up.
		while((line = elementListFile.readLine()) != null) { //eofでnull.
			if(line.length() > 0) {
				targetElementList.add(line);
			}
		}
		elementListFile.close();
		
		//node文書の暗号化要素名を指定
		Map<String, List<String>> targetElementMap =  new HashMap<String, List<String>>();
		// Only the node document type gets a list, so filterForLoad and filterForSave act solely
		// on documents whose root element is named node.
		targetElementMap.put("node", targetElementList);

		return new ElementCryptFilter(keyString, targetElementMap);
	}

	public Document filterForLoad(Document document) throws FilterException {
		String nodeName = document.getDocumentElement().getNodeName();

		List<String> elmentList = targetElementMap_.get(nodeName);
		if(elmentList == null) {
			return document;
		}

		//nodeNameに有効な要素リストがある。
		document = (Document)document.cloneNode(true);
		for(String elementName : elmentList) {
			NodeList list = document.getElementsByTagName(elementName);
			// getElementsByTagName finds the element at any depth. Replacing its text keeps the
			// element in place, so the live list's length and indexes stay stable during the loop.
			// setTextContent replaces all of the element's children with one text node.
			for(int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				try {
					node.setTextContent(cipher_.decrypt(node.getTextContent()));
				} catch (CryptException e) {
					// One failing element aborts the whole document; the partly changed copy is
					// dropped with the exception.
					log_.error("要素の復号化に失敗。(" + node.getNodeName() + ")");
					//復号化失敗。
					throw new FilterException(e);
				}
			}
		}
		return document;
	}

	public Document filterForSave(Document document) throws FilterException {
		List<String> elmentList = targetElementMap_.get(document.getDocumentElement().getNodeName());

		if(elmentList == null) {
			return document;
		}
		
		//暗号化対象要素の暗号化。
		document = (Document)document.cloneNode(true);
		// Working on the deep clone leaves the document held in FileDataStore's list in plain text
		// after saving.
		for(String elementName : elmentList) {
			//指定されたドキュメントタイプから対象要素をリストアップ
			NodeList list = document.getElementsByTagName(elementName);
			
			for(int i = 0; i < list.getLength(); i++) { 
				Node node = list.item(i);
				try {
					node.setTextContent(cipher_.encrypt(node.getTextContent()));
				} catch (CryptException e) {
					log_.error("要素の暗号化に失敗。(" + node.getNodeName() + ")");
					throw new FilterException(e);
				}
			}
		}
		
		return document;
	}
}
