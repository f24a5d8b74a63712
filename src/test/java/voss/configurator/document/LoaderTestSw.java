/*
 * JUnit 3 test that loads one switch model's full set of XML definitions into a fresh store file.
 * Files are taken from numbered directories in order: limitation and type data, then backup and
 * telnet, node, check and command, and finally SNMP trap scripts.
 */
package voss.configurator.document;

import java.io.File;

import junit.framework.TestCase;

public class LoaderTestSw extends TestCase {

	private Loader loader_;
	
	public LoaderTestSw(String arg0) {
		super(arg0);
	}
	
	/**
	 * Runs before each test method, so every run gets a new Loader over a store file that has just
	 * been deleted.
	 */
	@Override
	public void setUp() throws Exception {
		// mkdir and delete return booleans that are ignored, so an existing directory or a missing
		// file does not fail setup.
		new File("tmp").mkdir();
		new File("tmp/testswds.dat").delete();
		loader_ = new Loader(new File("tmp/testswds.dat"));
	}
	
	public void test() throws Exception {
		// Loading in directory order 0 to 9 keeps the limitation and type files ahead of the node,
		// check and script files.
		loader_.load(new File("test/voss/configurator/document/testxmldata/0_limitation/limitation_config_order.xml"));
		loader_.load(new File("test/voss/configurator/document/testxmldata/0_limitation/limitation_ope_type.xml"));
		loader_.load(new File("test/voss/configurator/document/testxmldata/0_limitation/limitation_port_type.xml"));		
		loader_.load(new File("test/voss/configurator/document/testxmldata/0_limitation/type.xml"));
		loader_.load(new File("test/voss/configurator/document/testxmldata/0_limitation/limitation_Catalyst.xml"));

		loader_.load(new File("test/voss/configurator/document/testxmldata/1_telnet/backup_Cisco_Catalyst3524XL.xml"));
		loader_.load(new File("test/voss/configurator/document/testxmldata/1_telnet/telnet_Cisco_Catalyst3524XL.xml"));

		loader_.load(new File("test/voss/configurator/document/testxmldata/2_node/node_Cisco_Catalyst3524XL_sakura.xml"));
		loader_.load(new File("test/voss/configurator/document/testxmldata/2_node/node_confirm_Cisco_Catalyst3524XL.xml"));

		loader_.load(new File("test/voss/configurator/document/testxmldata/3_check/check_Cisco_Catalyst3524XL.xml"));
		loader_.load(new File("test/voss/configurator/document/testxmldata/3_check/command_Cisco_Catalyst_IOS.xml"));
		
		// Each SNMP trap script is followed by its delete counterpart, in two pairs.
		loader_.load(new File("test/voss/configurator/document/testxmldata/9_script/config_cisco_3524xl_SNMPTrap1.xml"));
		loader_.load(new File("test/voss/configurator/document/testxmldata/9_script/config_cisco_3524xl_SNMPTrap_delete1.xml"));
		loader_.load(new File("test/voss/configurator/document/testxmldata/9_script/config_cisco_3524xl_SNMPTrap2.xml"));
		loader_.load(new File("test/voss/configurator/document/testxmldata/9_script/config_cisco_3524xl_SNMPTrap_delete2.xml"));
	}
}
