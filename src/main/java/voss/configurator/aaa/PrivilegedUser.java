/*
 * A User allowed every subject, with no groups. It reports the same fixed name as both its name
 * and its display name.
 */
package voss.configurator.aaa;

import java.util.ArrayList;
import java.util.Collection;

/**
 * すべての操作を許されたユーザ。サーバ内部でのデータストアの読み込みや検査に使う。
 * どのグループにも属さない。
 */
public class PrivilegedUser implements User {

	private static final String NAME = "privileged";

	public PrivilegedUser() {
	}

	public boolean isAllowed(Subject subject) {
		return true;
	}

	public String getName() {
		return NAME;
	}

	public Collection<Group> getBelongedGroups() {
		// Returns a new empty list on each call, so a caller that changes it does not affect later
		// calls.
		return new ArrayList<Group>();
	}

	public String getDisplayName() {
		return NAME;
	}
}
