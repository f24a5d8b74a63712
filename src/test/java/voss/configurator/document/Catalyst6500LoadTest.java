/*
 * Loads a set of XML test files into a new data-store file through Loader and passes if no call
 * throws. The shared type and limitation definitions are loaded first, then the Cisco node,
 * check-list, telnet, syntax, variable, backup and script files, each in the fixed order listed.
 */
package voss.configurator.document;

import java.io.File;

import junit.framework.TestCase;

/**
 * xmlから設定ファイルを読み取るテスト。
 */
public class Catalyst6500LoadTest extends TestCase{
	public void test() throws Exception{
		// Makes sure the tmp directory exists; the result is ignored when it is already there.
		new File("tmp").mkdir();
		// Removes a store file left by an earlier run before Loader opens it.
		new File("tmp/cat6500_test_ds.dat").delete();
		Loader loader = new Loader(new File("tmp/cat6500_test_ds.dat"));
		loadCommonKnowledge(loader);
		load(loader);
	}
	
	/**
	 * 共通の知識を読み込む。
	 * @param loader
	 * @throws Exception
	 */
	private void loadCommonKnowledge(Loader loader)throws Exception{
		// These four files are loaded before any Cisco file.
		loader.load(new File("test/voss/configurator/document/type_list_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/limitation_config_order_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/limitation_operation_type_test_data.xml"));
		loader.load(new File("test/voss/configurator/document/limitation_port_type_test_data.xml"));
	}
	
	/**
	 * Cisco向けのテストデータを順に読み込み、データストアに格納する。
	 * @param loader 読み込みに使用するLoaderオブジェクト。
	 * @throws Exception
	 */
	public void load(Loader loader)throws Exception{
		// Each load call reads one file, and any exception ends the test as an error.
		loader.load(new File("test/voss/configurator/document/deviceid_limitation_test_data2_cisco.xml"));
		loader.load(new File("test/voss/configurator/document/node3_test_data_cisco.xml"));
		loader.load(new File("test/voss/configurator/document/node_confirm3_test_data_cisco.xml"));
		loader.load(new File("test/voss/configurator/document/check_list_test_data3_cisco.xml"));
		loader.load(new File("test/voss/configurator/document/telnet3_test_data_cisco.xml"));
		loader.load(new File("test/voss/configurator/document/command_syntax_set2_test_data_cisco.xml"));
		loader.load(new File("test/voss/configurator/document/set_var_list2_test_data_cisco.xml"));
		loader.load(new File("test/voss/configurator/document/config_backup_method2_test_data_cisco.xml"));	
		loader.load(new File("test/voss/configurator/document/script3_test_data.xml"));		
	}
}
