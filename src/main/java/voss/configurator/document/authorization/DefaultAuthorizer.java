/*
 * Decides whether a user may act on a subject by walking the user's groups in order and stopping
 * at the first grant. Groups that are not Groups.Group carry no rules here and are skipped, unless
 * they are named administrators.
 */
package voss.configurator.document.authorization;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.Authorizer;
import voss.configurator.aaa.Group;
import voss.configurator.aaa.Subject;
import voss.configurator.aaa.User;
import voss.configurator.document.Groups;
import voss.configurator.document.IpinfraDataStore;

/**
 * groups 文書の定義でユーザの権限を判定する。
 * ユーザの所属グループのどれかが subject を許せば許す。administrators グループはすべて許す。
 */
public class DefaultAuthorizer implements Authorizer {

	private static final Log log_ = LogFactory.getLog(DefaultAuthorizer.class);

	private static final String ADMINISTRATORS = "administrators";

	/**
	 * ユーザの所属グループ(Groups.Group)が権限定義をもつので、データストアは使わない。
	 */
	public DefaultAuthorizer(IpinfraDataStore dataStore) {
	}

	public boolean isAllowed(Subject subject, User user) {
		for (Iterator<Group> i = user.getBelongedGroups().iterator(); i.hasNext();) {
			Group group = i.next();
			// The name check comes before the type check, so any group named administrators grants
			// access whatever its type.
			if (ADMINISTRATORS.equals(group.getName())) {
				return true;
			}
			if (!(group instanceof Groups.Group)) {
				continue;
			}
			for (Authorization authorization : ((Groups.Group) group).getAuthorizations()) {
				if (authorization.isTarget(subject) && authorization.isAllowed(subject)) {
					return true;
				}
			}
		}
		// Logged only on refusal; a user with no groups is always refused.
		log_.debug("not allowed: " + subject + " user:" + user.getName());
		return false;
	}
}
