/*
 * setUp deletes the store file, then loads every .xml file in data/sample into it through Loader,
 * in file-name order. Some tests reopen the file as the server would (open), and others use the
 * loader's in-memory data store. The tests cover counts after loading, a script rejected by the
 * load check, unloading, the error code of a failed check, group-based authorization, the order of
 * a layer block's context calls, and escaped brackets.
 */
package voss.configurator.document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;
import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.document.authorization.DefaultAuthorizer;
import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.document.authorization.NodeConnectionSubject;
import voss.configurator.document.datastore.FileDataStore;

/**
 * The sample store of data/sample loaded through Loader, as the server and the check-list window
 * read it. Needs the database of conf/hibernate.cfg.xml (prohibited-node check of scripts).
 */
public class SampleStoreTest extends TestCase {

	/**
	 * One path shared by every test; setUp deletes it so each test starts from an empty store.
	 */
	private static final File STORE = new File("tmp/SampleStoreTest.dat");

	private Loader loader_;

	public void setUp() throws Exception {
		new File("tmp").mkdir();
		STORE.delete();
		loader_ = new Loader(STORE);
		File[] files = new File("data/sample").listFiles();
		// listFiles has no defined order, so sorting fixes the load order by file name.
		Arrays.sort(files);
		for (File each : files) {
			if (each.getName().endsWith(".xml")) loader_.load(each);
		}
	}

	public void testLoadAndUnload() throws Exception {
		IpinfraDataStore ds = open(STORE);
		assertEquals(2, ds.get(Script.class).length);
		assertEquals(1, ds.get(CheckList.class).length);
		assertEquals("sample1", ds.getTable(Node.class).get(new StringIdentifier("stub1")).getName());

		// a command the syntax set does not name fails the load check and is not stored
		File broken = new File("tmp/SampleStoreTest_broken.xml");
		write(broken, "<script id='broken' title='t' operation_type='開通' start_date='2026/12/17 10:00'>"
				+ "<node_block node_name='sample1' config_order='通常' port_type='ether'>"
				+ "<layer_block name='I/F'>enable\nreload\n</layer_block></node_block></script>");
		try {
			loader_.load(broken);
			fail();
		} catch (DocumentException e) {
			// The message names the rejected command in parentheses.
			assertTrue(e.getMessage(), e.getMessage().indexOf("(reload)") != -1);
		}
		// The rejected script is not stored: there are still two scripts.
		assertEquals(2, loader_.getDataStore().get(Script.class).length);

		loader_.unload(new File("data/sample/21_script_hostname.xml"));
		// ds was opened before the unload, so it must be loaded again to see the file's new
		// content of one script.
		ds.load(new PrivilegedUser());
		assertEquals(1, ds.get(Script.class).length);
	}

	/** the store the server starts with holds the nodes of data/sample as they are written there */
	public void testShippedStoreHoldsTheSampleNodes() throws Exception {
		IpinfraDataStore shipped = open(new File("data/sample_ds.dat"));
		for (Node each : open(STORE).getTable(Node.class).list()) {
			Node stored = shipped.getTable(Node.class).get(new StringIdentifier(each.getName()));
			// Only nodes loaded from data/sample are compared; extra nodes in the shipped store
			// are not checked.
			assertTrue(each.getName(), stored.getDocument().getDocumentElement().isEqualNode(each.getDocument().getDocumentElement()));
		}
	}

	/** a failed load check carries an error code, so the console client exits non-zero */
	public void testFailedCheckHasErrorCode() throws Exception {
		Script script = (Script) loader_.getDataStore().getTable(Script.class).get(new StringIdentifier("-1"));
		LayerBlock block = script.getNodeBlocks().get(0).getLayerBlocks().get(0);
		// The command is added to the in-memory script only, then the load check is run on it.
		block.getRawCommands().add(new CommandList("reload", block));
		CheckResult result = script.checkLoad(new CheckContext(loader_.getDataStore(), new PrivilegedUser()));
		assertFalse(result.isSuccess());
		assertEquals(CheckResult.RESULT_OTHER_ERROR, result.getResultType());
	}

	public void testAuthorization() throws Exception {
		IpinfraDataStore ds = loader_.getDataStore();
		// The authorizer is set through a static method, so it stays in place after this test.
		Groups.setAuthroizer(new DefaultAuthorizer(ds));
		DocumentUser operator = new DocumentUser("operator", ds);
		assertTrue(operator.isAllowed(FeatureSubject.TASK_EXEC));
		assertFalse(operator.isAllowed(FeatureSubject.KNOWLEDGE_LOAD));
		assertTrue(operator.isAllowed(new NodeConnectionSubject("sample1")));
		assertTrue(operator.isAllowed(new ScriptCommand("no shutdown", false, null)));
		assertFalse(operator.isAllowed(new ScriptCommand("hostname x", false, null)));
		assertTrue(new DocumentUser("admin", ds).isAllowed(new ScriptCommand("hostname x", false, null)));
		// A name with no user entry in the store is denied.
		assertFalse(new DocumentUser("nobody", ds).isAllowed(FeatureSubject.MONITOR));
	}

	/** a layer block runs its before-block check, its commands, then its after-block check */
	public void testLayerBlockRunsAutoChecks() throws Exception {
		Script script = (Script) loader_.getDataStore().getTable(Script.class).get(new StringIdentifier("-1"));
		final List<String> calls = new ArrayList<String>();
		// The proxy records the name of every method called on the context and returns null, so
		// perform runs without a real device.
		CommandContext context = (CommandContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { CommandContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						calls.add(method.getName());
						return null;
					}
				});
		for (Command each : script.getCommands()) {
			each.perform(context);
		}
		// Expected order for the script: node backup, before-block check, six commands,
		// after-block check, node backup.
		assertEquals(Arrays.asList("doNodeBackup", "doBeforeCheck", "doCommand", "doCommand", "doCommand",
				"doCommand", "doCommand", "doCommand", "doAfterCheck", "doNodeBackup"), calls);
	}

	/** an escaped bracket is text, not a variable, in the syntax check */
	public void testEscapedBracket() throws Exception {
		// The dictionary answers "1" for any name, so only [y] is replaced and the escaped \[x\]
		// stays as text.
		assertEquals("echo \\[x\\] 1", VariableUtil.expandSpecifiedVariables("echo \\[x\\] [y]",
				new VariableTypeDictionary() {
					public String getSpecifiedValue(String name) {
						return "1";
					}
				}));
	}

	/** the store file as the server reads it */
	private static IpinfraDataStore open(File file) throws Exception {
		IpinfraDataStore result = new IpinfraDataStoreImpl(FileDataStore.newInstance(file));
		result.load(new PrivilegedUser());
		return result;
	}

	private static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
