package voss.configurator.ui.view;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import voss.configurator.ui.lib.TableSorter;
import voss.configurator.ui.model.ClientLogIdentifier;
import voss.configurator.ui.model.ClientLogTableModel;

/**
 * The task-log viewer lists log/*_configlog.txt newest first. A click on a column header sorts by
 * it, IDs numerically, toggling between ascending and descending; a reload keeps the order, and a
 * view row maps back to its own file.
 */
public class ClientLogTableTest extends TestCase {

	private static final String ID = "タスクID";
	private static final String DATE = "タスクログ日時";

	// newest first: -9001, -901, -90009
	private final String[] names = { "-9001_a_configlog.txt", "-901_b_configlog.txt", "-90009_c_configlog.txt" };

	@Override
	protected void setUp() throws Exception {
		new File("log").mkdirs();
		long now = System.currentTimeMillis();
		for (int i = 0; i < names.length; i++) {
			File file = new File("log", names[i]);
			FileWriter w = new FileWriter(file);
			w.write(names[i]);
			w.close();
			file.setLastModified(now - (i + 1) * 60000L);
		}
	}

	@Override
	protected void tearDown() throws Exception {
		for (String each : names) {
			new File("log", each).delete();
		}
	}

	public void testSortAndSelect() throws Exception {
		ClientLogTable table = new ClientLogTable(new ClientLogTableColumn[] {
				new ClientLogTableColumn(ID, 90, ClientLogIdentifier.class),
				new ClientLogTableColumn(DATE, 180, String.class),
				new ClientLogTableColumn("タスクタイトル", 360, String.class) });
		table.setSortingStatus(DATE, -1);
		table.update(ClientLogTableModel.SearchType.ALL);
		assertOrder(table, "-9001", "-901", "-90009");

		// header clicks on the ID column: ascending, descending, and ascending again (no unsorted
		// step), numeric rather than textual
		clickHeader(table);
		assertOrder(table, "-90009", "-9001", "-901");
		clickHeader(table);
		assertOrder(table, "-901", "-9001", "-90009");
		clickHeader(table);
		assertOrder(table, "-90009", "-9001", "-901");

		table.update(ClientLogTableModel.SearchType.TODAY);
		assertOrder(table, "-90009", "-9001", "-901");
	}

	private void clickHeader(ClientLogTable table) {
		int x = table.getTableHeader().getHeaderRect(table.getColumnModel().getColumnIndex(ID)).x + 5;
		table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, x, 5, 1, false, MouseEvent.BUTTON1));
	}

	/** Our files in view order, read as ClientLogViewerReadLogAction does. */
	private void assertOrder(ClientLogTable table, String... ids) {
		TableSorter sorter = (TableSorter) table.getModel();
		List<String> seen = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++) {
			File file = table.getTableModel().getFile(sorter.modelIndex(row));
			String id = table.getValueAt(row, table.getColumnModel().getColumnIndex(ID)).toString();
			assertTrue(file.getName().startsWith(id + "_"));
			for (String each : names) {
				if (each.equals(file.getName())) {
					seen.add(id);
				}
			}
		}
		assertEquals(java.util.Arrays.asList(ids), seen);
	}
}
