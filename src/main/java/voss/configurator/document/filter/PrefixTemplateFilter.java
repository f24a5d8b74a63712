/*
 * Holds a node name and a prefix given at construction; isMatch returns false for every template,
 * so any selection made with this filter comes back empty.
 */
package voss.configurator.document.filter;

import voss.configurator.document.ScriptTemplate;
import voss.configurator.document.table.Filter;

/**
 * テンプレートをprefixで指定するためのフィルター。
 * 現在はどのテンプレートにも一致しない。
 *
 */
public class PrefixTemplateFilter implements Filter<ScriptTemplate> {

	private final String nodeName;
	private final String prefix;

	public PrefixTemplateFilter(String nodeName, String prefix) {
		this.nodeName = nodeName;
		this.prefix = prefix;
	}

	public boolean isMatch(ScriptTemplate t) {
		return false;
	}
}
