/*
 * Loads named HTTP realms, each giving the user name and password that an HttpAccess refers to by
 * realm name. The document is identified by a DeviceIdentifier built from its root element.
 */
package voss.configurator.document;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HttpRealmList extends DeviceIDDocument implements DeviceKnowledge {

	public static final String ROOT_TAG_NAME = "http_realm_list";

	private final Map<String, HttpRealm> allRealms = new HashMap<String, HttpRealm>();

	public HttpRealmList(Document document) throws DocumentException {
		super(document, new DeviceIdentifier(document.getDocumentElement()));

		// Collects realm elements at any depth; when a name repeats, the last one is kept.
		NodeList list = document.getElementsByTagName("realm");
		for (int i = 0; i < list.getLength(); i++) {
			HttpRealm realm = new HttpRealm(list.item(i));
			allRealms.put(realm.getRealmName(), realm);
		}
	}

	/**
	 * Returns null for an unknown name, which HttpAccess.checkLimitation reports as undefined.
	 */
	public HttpRealm getHttpRealm(String realmName) {
		return allRealms.get(realmName);
	}
	
	public class HttpRealm {
		private String realmName_;
		private String userName_;
		private String password_;

		/**
		 * The name attribute is the key under which the realm is stored in allRealms.
		 */
		public HttpRealm(org.w3c.dom.Node node) throws DocumentException {
			this.realmName_ = DocumentUtil.getMustAttribute((Element) node, "name");
			this.userName_ = DocumentUtil.getElementBody((Element) node, "user_name");
			this.password_ = DocumentUtil.getElementBody((Element) node, "password");
		}
		
		public String getPassword() {
			return password_;
		}
		
		public String getRealmName() {
			return realmName_;
		}
		
		public String getUserName() {
			return userName_;
		}
		
		
	}
}
