/*
 * Matches a node when any key from getKeyList satisfies the chosen comparison with the given text.
 * isMatch returns at the first matching key; the private equals(String) picks exact, substring or
 * regex matching by matchType_.
 */
package voss.configurator.document.filter;

import java.io.Serializable;
import java.util.regex.Pattern;

import voss.configurator.document.Node;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.table.Filter;
import voss.configurator.document.table.Identifier;

/**
 * nameまたは、aliasで、ノードを指定する。
 * 
 * 指定方法には、以下の種別がある。
 * 1 完全一致 nameOrAlias_ == target_
 * 2 部分一致 nameOrAlias_に任意の文字列が含まれていれば良い。
 *            例: name = tokyo-hoge-01-rt-a, alias=tokyo-piyo-rt-a
 *                name_OrAlias="tokyo-hoge"
 * 3 正規表現 nameOrAlias_で指定された正規表現でマッチしていればOK
 */
public class NodeLookupFilter implements Filter<Node> , Serializable {

	private static final long serialVersionUID = 1L;

	private final String nameOrAlias_;
	private final int matchType_;

	/**
	 * 完全一致指定
	 */
	public static final int MATCH_FULL = 0;
	public static final int MATCH_PARTIAL = 1;
	public static final int MATCH_REGEX = 2;
	
	public NodeLookupFilter(String nameOrAlias, int matchType) {
		this.nameOrAlias_ = nameOrAlias;
		this.matchType_ = matchType;
	}

	public boolean isMatch(Node node) {
		for(Identifier key : node.getKeyList()) {
			// Each key must be a StringIdentifier, or this cast throws ClassCastException.
			StringIdentifier id = (StringIdentifier)key;
			//keyには、nameとaliasとが入っている。
			if(equals(id.getId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This overloads rather than overrides Object.equals, so the String call in isMatch binds
	 * here; an unknown matchType_ matches nothing.
	 */
	private boolean equals(String target) {
		switch(matchType_) {
			case MATCH_FULL:
				return target.equals(nameOrAlias_);
			case MATCH_PARTIAL:
				if(target.indexOf(nameOrAlias_) > -1) {
					return true;
				} else {
					return false;
				}
			case MATCH_REGEX:
			// find() searches anywhere in the key unless the pattern uses ^ or $; the pattern is
			// compiled again on every call.
			return Pattern.compile(nameOrAlias_).matcher(target).find();
			default:
				return false;
		}
	}
}
