/*
 * Checks that ScriptGenerator puts caller-supplied values into a script template's placeholders
 * and builds a Script. Values with XML special characters must come out as given, placeholders
 * without a value stay as written, and asking for a template missing from the store results in a
 * DocumentException.
 */
package voss.configurator.server;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.xml.sax.InputSource;

import voss.configurator.document.DocumentException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.LockNode;
import voss.configurator.document.Loader;
import voss.configurator.document.Script;
import voss.configurator.document.ScriptTemplate;

/**
 * 他システムからのテンプレート実行で、スクリプトテンプレートと引数からスクリプトを作る。
 */
public class ScriptGeneratorTest extends TestCase {

	/**
	 * Only nodeName is declared as an argument, yet the title placeholder is filled as well when a
	 * value is supplied; lock and unlock both take nodeName.
	 */
	private static final String TEMPLATE =
		"<script_template name='lock' vender_name='v' device_name='d' os_name='o' os_version='1'>"
		+ "<arguments><argument name='nodeName'/></arguments>"
		+ "<script title='[title]' operation_type='change' start_date='2026/01/01 00:00'>"
		+ "<lock node='[nodeName]'/><unlock node='[nodeName]'/></script></script_template>";

	private IpinfraDataStore dataStore_;

	protected void setUp() throws Exception {
		new File("tmp").mkdir();
		File store = new File("tmp/scriptgenerator_ds.dat");
		store.delete();
		// The store file is deleted first, so Loader starts from an empty data store.
		dataStore_ = new Loader(store).getDataStore();
	}

	public void testGenerate() throws Exception {
		ScriptTemplate template = new ScriptTemplate(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(TEMPLATE))));
		Map<String, String> arguments = new HashMap<String, String>();
		// Both values hold XML special characters; the assertions expect them back unchanged in
		// the title and the lock node name.
		arguments.put("nodeName", "node<1>");
		arguments.put("title", "t&1");
		Script script = new ScriptGenerator(template, dataStore_).generate(arguments);
		assertEquals("t&1", script.getTitle());
		// The first root block is the lock element, and it carries the expanded node name.
		assertEquals("node<1>", ((LockNode) script.getRootBlocks().get(0)).getNodeName());
		// 引数にない名前は実行時の展開のために残す
		arguments.remove("title");
		// Without a title value, "[title]" stays in place so it can be expanded at run time.
		assertEquals("[title]", new ScriptGenerator(template, dataStore_).generate(arguments).getTitle());
	}

	public void testNoTemplate() throws Exception {
		try {
			// The store is empty, so there is no "none" template; the test accepts a
			// DocumentException from either the lookup or generate.
			new ScriptGenerator(ScriptTemplate.getScriptTemplate(dataStore_, "none"), dataStore_)
					.generate(new HashMap<String, String>());
			fail();
		} catch (DocumentException expected) {
		}
	}
}
