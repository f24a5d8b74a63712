/*
 * Holds the role groups read from a groups XML document, and each group keeps the command, node
 * and feature authorization rules found under its element. The Document constructor first adds a
 * built-in administrators group, then adds one Group for each direct group child, keyed by name.
 * Permission checks are not made from these rules here. isAllowed hands the subject and user to
 * one Authorizer held in a static field, so setAuthroizer must run before any isAllowed call, and
 * its choice applies to every Groups instance.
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

import voss.configurator.aaa.Authorizer;
import voss.configurator.aaa.Subject;
import voss.configurator.aaa.User;
import voss.configurator.document.authorization.Authorization;
import voss.configurator.document.authorization.CommandAuthorization;
import voss.configurator.document.authorization.FeatureAuthorization;
import voss.configurator.document.authorization.NodeAuthorization;

/***
 * 
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;groups&gt;
 *   &lt;group name='group1'&gt;
 *     &lt;commands default='deny'&gt;
 *       &lt;permit&gt;enable&lt;/permit&gt;
 *       &lt;deny&gt;configure terminal&lt;/deny&gt;
 *     &lt;/commands&gt;
 *     
 *     &lt;nodes default='permit'&gt;
 *       &lt;deny&gt;zeus&lt;/deny&gt;
 *     &lt;/nodes&gt;
 *     
 *     &lt;features default='deny'&gt;
 *       &lt;permit&gt;.*Cisco.*&lt;/permit&gt;
 *     &lt;/features&gt;
 *       
 *   &lt;/group&gt;
 * &lt;/groups&gt;
 * </pre>
 * 
 */

public class Groups extends IpinfraDocument implements Singleton, Serializable {

    private static final long serialVersionUID = 1L;

	public static final String ROOT_TAG_NAME = "groups";
	
	// == Groups.Group
	private Map<String, Group>	allGroups = new HashMap<String, Group>();
	
	private static Authorizer	authorizer_;
	
	/**
	 * Leaves the map empty, so getGroup returns null for every name.
	 */
	public Groups() {
		super(null, new UniqueIdentifier());
	}

	public Groups(Document document) throws DocumentException {
		super(document, new UniqueIdentifier());
		
		// TODO  administrators は暫定
		allGroups.put("administrators", new Group("administrators"));
		
		NodeList children = document.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			org.w3c.dom.Node child = children.item(i);
			// Only direct children of the root are scanned; text nodes, comments and other element
			// names are skipped.
			if (child.getNodeName().equals("group") == false) {
				continue;
			}
			Group g = new Group(child);
			// TODO もし組み込みのAdministratorsが登録されていたら...
			allGroups.put(g.getName(), g);
		}
	}
	
	/**
	 * Returns null for an unknown name.
	 */
	public Group getGroup(String groupName) {
		return allGroups.get(groupName);
	}
	
    public CheckResult checkLoad(CheckContext context) {
    	// TODO RBAC
    	return new CheckResult();
    }
	
	public static void setAuthroizer(Authorizer authorizer) {
		Groups.authorizer_ = authorizer;
	}
	
	public boolean isAllowed(Subject subject, User u) {
		return authorizer_.isAllowed(subject, u);
	}


	public class Group implements voss.configurator.aaa.Group, Serializable {
		private static final long serialVersionUID = 1L;
		
		private final String name_;
		private final List<Authorization> authorizations = new ArrayList<Authorization>();
		
		public Group(String name) {
			name_ = name;
		}
				
		/**
		 * Rules are stored in the order their elements appear. Children other than commands, nodes
		 * and features are ignored, and a group with none of them gets an empty list.
		 */
		public Group(org.w3c.dom.Node node) throws DocumentException {
			name_ = DocumentUtil.getMustAttribute((Element)node, "name");
			
			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				org.w3c.dom.Node child = list.item(i);
				if (child.getNodeName().equals("commands")) {
					authorizations.add(new CommandAuthorization((Element)child));
				} else
				if (child.getNodeName().equals("nodes")) {
					authorizations.add(new NodeAuthorization((Element)child));
				} else
				if (child.getNodeName().equals("features")) {
					authorizations.add(new FeatureAuthorization((Element)child));
				}
			}
		}
		
		public String getName() {
			return name_;
		}
		
		// 同一性は常に名前で比較する
		@Override
		public boolean equals(Object o) {
			return this.name_.equals(((Group)o).name_);
		}
		
		@Override
		public int hashCode() {
			return name_.hashCode();
		}
		
		public List<Authorization> getAuthorizations() {
			return authorizations;
		}
		
	}
	
	
	
}
