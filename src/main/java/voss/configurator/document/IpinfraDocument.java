package voss.configurator.document;

import java.io.Serializable;

import org.w3c.dom.Document;

import voss.configurator.document.table.Identifier;
import voss.configurator.document.table.RecordImpl;

public abstract class IpinfraDocument
		extends RecordImpl
		implements LoadCheckable, Serializable {

	/**
	 * DOMDocument
	 */
	protected Document document_;

	/**
	 * Leaves the DOM document null until setDocument is called. getDocument and save() then see
	 * null.
	 */
	public IpinfraDocument() {
		document_ = null;
	}

	public IpinfraDocument(Document document, Identifier id) {
		super(id);
		document_ = document;
	}

	/**
	 * @return document を戻します。
	 */
	public Document getDocument() {
		return document_;
	}
	/**
	 * @param document document を設定します。
	 */
	public void setDocument(Document document) {
		this.document_ = document;
	}

	/**
	 * プライマリーキーを取り出す
	 * 継承先で override されない場合は null を返す
	 * @return primary key
	 */
	public String getPrimaryKey() {
		return null;
	}
}
