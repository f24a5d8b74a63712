/*
 * Builds the variable map for a config backup of one node: a tag, a directory name and a file
 * name. All three are formatted from the single Date taken at construction, so they describe the
 * same moment.
 */
package voss.configurator.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import voss.configurator.document.Node;

public class ConfigBackupVariables {
	private final Map map_ = new HashMap();
	private final Node node_;
	private final Date date_ = new Date();
	
	public ConfigBackupVariables(final Node node) {
		node_ = node;
		map_.put("Uni_Ope_Tag", createUniOpeTag() );
		map_.put("DirectoryName", createDirectoryName() );
		map_.put("FileName", createFileName() );
	}

	/**
	 * The result is the twelve-digit yyMMddHHmmss stamp, so it begins with the Uni_Ope_Tag value,
	 * followed by an underscore, the node name and _config.
	 */
	private String createFileName() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		final StringBuilder buf = new StringBuilder();
		buf.append(sdf.format(date_) );
		buf.append("_");
		buf.append(node_.getName() );
		buf.append("_config");
		return buf.toString();
	}

	private String createDirectoryName() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date_);
	}

	private String createUniOpeTag() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		return sdf.format(date_);
	}

	public Map getMap() {
		return map_;
	}
}
