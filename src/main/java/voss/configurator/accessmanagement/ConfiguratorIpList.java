/*
 * Holds configurator addresses, split once at construction from the comma-separated
 * configurator.ips system property, and answers exact-match membership queries. If the property is
 * unset, the list is empty and every query returns false.
 */
package voss.configurator.accessmanagement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * コンフィグレータのIPリスト システムプロパティ"configurator.ips"からコンフィグレータのIPをカンマ区切りで取得する。
 */
public class ConfiguratorIpList {
	private static final String SEPARATOR_CHAR = ",";
	private final List<String> ipList_ = new ArrayList<String>();
	private static Log log_ = LogFactory.getLog(ConfiguratorIpList.class);

	/**
	 * コンストラクタ.
	 */
	public ConfiguratorIpList() {
		// ip文字列をリストに登録
		separatIpToList(System.getProperty("configurator.ips"));
	}

	private void separatIpToList(String ips) {
		if (ips == null) {
			return;
		}
		for (String each : ips.split(SEPARATOR_CHAR)) {
			ipList_.add(each);
		}
	}

	/**
	 * コンフィグレータか？
	 * @param ip
	 * @return
	 */
	public boolean isConfigurator(String ip) {
		for (Iterator<String> iterator = ipList_.iterator(); iterator.hasNext();) {
			String each = iterator.next();
			// Calling equals on the stored entry means a null ip returns false rather than
			// throwing.
			if (each.equals(ip)) {
				return true;
			}
		}
		return false;
	}

}
