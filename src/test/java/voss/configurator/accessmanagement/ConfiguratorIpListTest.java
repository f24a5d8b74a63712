/*
 * Sets configurator.ips to three addresses, then checks that each is recognized and an unlisted
 * string is not. The property must be set before construction, because the list is read in the
 * constructor.
 */
package voss.configurator.accessmanagement;

import junit.framework.TestCase;

public class ConfiguratorIpListTest extends TestCase {

	public void test01() throws Exception {
		// プロパティの設定
		System.getProperties().setProperty("configurator.ips","127.0.0.1,192.168.0.1,192.168.0.2");
		ConfiguratorIpList cfipl = new ConfiguratorIpList();
		assertTrue(cfipl.isConfigurator("127.0.0.1"));
		assertTrue(cfipl.isConfigurator("192.168.0.1"));
		assertTrue(cfipl.isConfigurator("192.168.0.2"));
		assertFalse(cfipl.isConfigurator("test"));
	}

}
