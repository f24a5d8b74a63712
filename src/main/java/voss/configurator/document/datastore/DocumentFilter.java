/*
 * Hooks a data store applies to each DOM document right before writing and right after reading.
 */
package voss.configurator.document.datastore;

import org.w3c.dom.Document;

public interface DocumentFilter {

	/**
	 * ドキュメントの保存に先立って呼び出される。
	 * @param document
	 * @return
	 */
	public Document filterForSave(Document document) throws FilterException;

	public Document filterForLoad(Document document) throws FilterException;
}
