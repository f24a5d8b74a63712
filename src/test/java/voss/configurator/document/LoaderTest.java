/*
 * JUnit 3 test that builds a file-backed data store by loading many XML definition files through
 * one Loader, then checks that loading the same file twice is rejected. The test method applies
 * conf/server.properties as system properties, recreates tmp/ds.dat and loads shared limitation,
 * type, user and group data before the node-specific groups handled by the helper methods. Every
 * load in a run goes through the same Loader, created over that one file. A static helper builds a
 * separate store with a chosen node variant and returns it for other tests. All paths are
 * relative, so the working directory must contain conf, test and tmp.
 */
package voss.configurator.document;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.xml.sax.SAXException;

import voss.configurator.document.datastore.FileDataStore;
import voss.configurator.util.PropertiesFileLoader;

public class LoaderTest extends TestCase {

	public LoaderTest(String arg0) {
		super(arg0);
	}

	public void test() throws Exception {
		// Properties are applied before the Loader is constructed, so they are already in place
		// for every load.
		new PropertiesFileLoader("conf/server.properties").setSystemProperties();
		// mkdir only returns false when tmp already exists, and delete only returns false when the
		// file is absent, so each run starts without a store file and neither step fails.
		new File("tmp").mkdir();
		new File("tmp/ds.dat").delete();
		Loader loader = new Loader(new File("tmp/ds.dat"));
		loader.load(new File("test/voss/configurator/document/deviceid_limitation_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/type_test_data.xml"));		
		loader.load(new File("test/voss/configurator/document/limitation_config_order_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/limitation_operation_type_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/limitation_port_type_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/config_backup_method_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/command_order_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/command_syntax_set_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/syslog_stop_test_data.xml"));		
		loader.load(new File("test/voss/configurator/document/set_var_list_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/http_realm_test_date.xml"));
		loader.load(new File("test/voss/configurator/document/users_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/groups_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/telnet_realm_test_data.xml"));
		loadSampleNode(loader);
		loadLocalNode(loader);
		loadBsdNode(loader);
		loadAmber(loader);
		loadScripts(loader);		
		// The same loader goes to Catalyst6500LoadTest last, after every helper has run.
		new Catalyst6500LoadTest().load(loader);
	}

	private void loadAmber(Loader loader) throws Exception {
		loader.load(new File("test/voss/configurator/document/amber_node_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/amber_node_confirm_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/amber_telnet_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/script_test_modeChain.xml"));
	}

	/**
	 * Loads the script files, then loads primary_key_1_sample.xml a second time, which must fail.
	 */
	private void loadScripts(Loader loader) throws SAXException, ParserConfigurationException, DocumentException, IOException {
		loader.load(new File("test/voss/configurator/document/script_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/script2_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/primary_key_1_sample.xml"));
		loader.load(new File("test/voss/configurator/document/script_template_test_data.xml"));
		try {
			loader.load(new File("test/voss/configurator/document/primary_key_1_sample.xml"));
			// Reaching fail() means the duplicate load was accepted.
			fail();
		} catch (DocumentException e) {
			// Only a DocumentException caused by DuplicatedException counts as success; any other
			// DocumentException is rethrown and fails the test.
			if (e.getCause() instanceof DuplicatedException) {
				return;
			}
			throw e;
		}
	}

	/**
	 * Follows the same node, confirm, check list and telnet pattern as loadSampleNode, but with
	 * the files suffixed 2.
	 */
	private void loadLocalNode(Loader loader) throws SAXException, ParserConfigurationException, DocumentException, IOException {
		loader.load(new File("test/voss/configurator/document/node2_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/node_confirm2_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/check_list_test_data2.xml"));
		loader.load(new File("test/voss/configurator/document/telnet2_test_data.xml"));
	}
	
	private void loadSampleNode(Loader loader) throws SAXException, ParserConfigurationException, DocumentException, IOException {
		loader.load(new File("test/voss/configurator/document/node_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/node_confirm_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/check_list_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/telnet_test_data.xml"));
	}

	/**
	 * Here the limitation file comes first and the node confirm file is loaded before the node
	 * file itself.
	 */
	private void loadBsdNode(Loader loader) throws SAXException, ParserConfigurationException, DocumentException, IOException {
		loader.load(new File("test/voss/configurator/document/bsdnode_deviceid_limitation_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/bsdnode_node_confirm_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/bsdnode_node_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/bsdnode_telnet_test_data.xml"));
	}

	/**
	 * Builds an independent store under tmp/testcaseuse_ds.dat and skips the property setup.
	 * Unlike test(), it loads type_list_test_data.xml instead of type_test_data.xml, and groups
	 * before users.
	 */
	public static IpinfraDataStore getTestIpinfraDataStore(boolean beAllowTag) throws Exception {
		new File("tmp").mkdir();
		new File("tmp/testcaseuse_ds.dat").delete();
		Loader loader = new Loader(new File("tmp/testcaseuse_ds.dat"));
		loader.load(new File("test/voss/configurator/document/deviceid_limitation_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/type_list_test_data.xml"));	
		loader.load(new File("test/voss/configurator/document/limitation_config_order_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/limitation_operation_type_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/limitation_port_type_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/groups_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/users_test_data.xml"));
		// true loads the setallowuser pair of node files; false loads the notallowuser pair.
		if (beAllowTag) {
			loader.load(new File("test/voss/configurator/document/node_test_setallowuser_data.xml"));
			loader.load(new File("test/voss/configurator/document/node_test_setallowuser2_data.xml"));
		}
		else {
			loader.load(new File("test/voss/configurator/document/node_test_notallowuser_data.xml"));
			loader.load(new File("test/voss/configurator/document/node_test_notallowuser2_data.xml"));
		}
		loader.load(new File("test/voss/configurator/document/config_backup_method_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/node_confirm_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/node_confirm2_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/check_list_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/check_list_test_data2.xml"));
		loader.load(new File("test/voss/configurator/document/telnet_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/telnet2_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/command_order_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/command_syntax_set_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/syslog_stop_test_data.xml"));		
		loader.load(new File("test/voss/configurator/document/set_var_list_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/http_realm_test_date.xml"));
		loader.load(new File("test/voss/configurator/document/script_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/script2_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/script4_test_data.xml"));
		// The file the loader just wrote is opened through FileDataStore.newInstance and wrapped
		// in IpinfraDataStoreImpl; the Loader itself is not returned.
		return new IpinfraDataStoreImpl(FileDataStore.newInstance(new File("tmp/testcaseuse_ds.dat")));
	}
}
