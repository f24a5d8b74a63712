/*
 * Holds the realms defined in a telnet_realm_list document, keyed by realm name, as a singleton
 * document with a unique identifier. Each telnet_realm element anywhere in the document becomes a
 * Realm; the no-argument constructor builds an empty list with no document.
 */
package voss.configurator.document.telnet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.document.CheckContext;
import voss.configurator.document.CheckResult;
import voss.configurator.document.DocumentException;
import voss.configurator.document.IpinfraDocument;
import voss.configurator.document.Singleton;
import voss.configurator.document.UniqueIdentifier;

public class TelnetRealmList extends IpinfraDocument implements Singleton,
		Serializable {
	private static final long serialVersionUID = 1L;
	public static final String ROOT_TAG_NAME = "telnet_realm_list";

	private Map<String, Realm> namedRealmMap_ = new HashMap<String, Realm>();

	public TelnetRealmList() {
		super(null, new UniqueIdentifier());
	}

	public TelnetRealmList(Document document) throws DocumentException {
		super(document, new UniqueIdentifier());
		NodeList nodeList = document.getElementsByTagName("telnet_realm");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			Realm realm = new Realm(element);
			// With duplicate names, the last realm in document order wins.
			namedRealmMap_.put(realm.getName(), realm);
		}
	}

	/**
	 * Returns null for an unknown name.
	 */
	public Realm getRealm(String name) {
		return namedRealmMap_.get(name);
	}

	/**
	 * Loading always succeeds; realm contents are not validated here.
	 */
	public CheckResult checkLoad(CheckContext context) {
		return new CheckResult();
	}
}
