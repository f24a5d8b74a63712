/*
 * Leaves documents unchanged in both directions, returning the very instance it was given.
 */
package voss.configurator.document.datastore;

import org.w3c.dom.Document;

public class NopFilter implements DocumentFilter {

	public Document filterForLoad(Document document) {
		return document;
	}

	public Document filterForSave(Document document) {
		return document;
	}
}
