package voss.configurator.ui.view;

import java.io.File;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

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
		final CheckListTable.Model model = new CheckListTable.Model(new Loader(STORE));
		assertEquals(2, model.getRowCount());
		int a = "C2950".equals(model.getValueAt(0, 2)) ? 0 : 1;
		assertEquals("Cisco", model.getValueAt(a, 0));
		assertEquals("IOS 12.1", model.getValueAt(a, 1));
		assertEquals("2007/10/01", model.getValueAt(a, 3));
		assertEquals("C3750", model.getValueAt(1 - a, 2));

		// a table that hears of the deletion must already see one row less
		final int[] rowsAtEvent = new int[1];
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				rowsAtEvent[0] = model.getRowCount();
			}
		});
		model.remove(a);
		assertEquals(1, model.getRowCount());
		assertEquals(1, rowsAtEvent[0]);
		CheckListTable.Model reloaded = new CheckListTable.Model(new Loader(STORE));
		assertEquals(1, reloaded.getRowCount());
		assertEquals("C3750", reloaded.getValueAt(0, 2));
	}
}
