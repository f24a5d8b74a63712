/*
 * Builds a user-to-groups map from a users XML document and answers group lookups from it. The
 * constructor reads every user element, requires its name attribute, and collects the trimmed text
 * of its group elements in document order.
 */
package voss.configurator.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ユーザと所属グループの対応。
 * 
 * <pre>
 * &lt;users&gt;
 *   &lt;user name='taro'&gt;
 *     &lt;group&gt;administrators&lt;/group&gt;
 *     &lt;group&gt;group1&lt;/group&gt;
 *   &lt;/user&gt;
 * &lt;/users&gt;
 * </pre>
 */
public class Users extends IpinfraDocument implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ROOT_TAG_NAME = "users";

	private final Map<String, List<String>> groupNames_ = new HashMap<String, List<String>>();

	public Users(Document document) throws DocumentException {
		super(document, new UniqueIdentifier());

		// getElementsByTagName searches all descendants, not only direct children, for both user
		// and group elements.
		NodeList users = document.getDocumentElement().getElementsByTagName("user");
		for (int i = 0; i < users.getLength(); i++) {
			Element user = (Element) users.item(i);
			String name = DocumentUtil.getMustAttribute(user, "name");
			List<String> groups = new ArrayList<String>();
			NodeList groupElements = user.getElementsByTagName("group");
			for (int j = 0; j < groupElements.getLength(); j++) {
				groups.add(groupElements.item(j).getTextContent().trim());
			}
			// A repeated user name replaces the earlier entry, so only the groups of the last such
			// element survive.
			groupNames_.put(name, groups);
		}
	}

	/**
	 * 未知のユーザには空のリストを返す。
	 */
	public List<String> getBelongedGroupNames(String userName) {
		List<String> result = groupNames_.get(userName);
		if (result == null) return new ArrayList<String>();
		// Returns a copy, so callers cannot change the stored list.
		return new ArrayList<String>(result);
	}

	public CheckResult checkLoad(CheckContext context) {
		return new CheckResult();
	}
}
