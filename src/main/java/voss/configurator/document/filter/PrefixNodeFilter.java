/*
 * Accepts a node when its name, not its aliases, begins with the given prefix, using
 * case-sensitive String.startsWith.
 */
package voss.configurator.document.filter;

import java.io.Serializable;

import voss.configurator.document.Node;
import voss.configurator.document.table.Filter;

/**
 * nodeNameの指定をprefixにて行う。
 *
 */
public class PrefixNodeFilter implements Filter<Node> , Serializable {

	private static final long serialVersionUID = 1L;

	private final String prefix;

	public PrefixNodeFilter(String prefix) {
		this.prefix = prefix;
	}

	public boolean isMatch(Node e) {
		String name = e.getName();
		return name.startsWith(prefix);
	}
}
