package voss.configurator.ui.view;

import java.io.File;

import junit.framework.TestCase;

import voss.configurator.document.Loader;

/**
 * The checklist manager lists the checklists of a store file (vendor, OS, device, update) and
 * deletes the chosen ones from the file.
 */
public class CheckListTableTest extends TestCase {

	private static final File STORE = new File("tmp/ui_checklist_ds.dat");

	@Override
	protected void setUp() throws Exception {
		new File("tmp").mkdir();
		STORE.delete();
		Loader loader = new Loader(STORE);
		loader.load(new File("test/voss/configurator/ui/deviceid_limitation.xml"));
		loader.load(new File("test/voss/configurator/ui/checklist_a.xml"));
		loader.load(new File("test/voss/configurator/ui/checklist_b.xml"));
	}

	@Override
	protected void tearDown() throws Exception {
		STORE.delete();
	}

	public void testListAndDelete() throws Exception {
		CheckListTable.Model model = new CheckListTable.Model(new Loader(STORE));
		assertEquals(2, model.getRowCount());
		int a = "C2950".equals(model.getValueAt(0, 2)) ? 0 : 1;
		assertEquals("Cisco", model.getValueAt(a, 0));
		assertEquals("IOS 12.1", model.getValueAt(a, 1));
		assertEquals("2007/10/01", model.getValueAt(a, 3));
		assertEquals("C3750", model.getValueAt(1 - a, 2));

		model.remove(a);
		assertEquals(1, model.getRowCount());
		CheckListTable.Model reloaded = new CheckListTable.Model(new Loader(STORE));
		assertEquals(1, reloaded.getRowCount());
		assertEquals("C3750", reloaded.getValueAt(0, 2));
	}
}
