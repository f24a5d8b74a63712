/*
 * Read-only table of the check lists in a loader's data store, one row per document, with column
 * names taken from COLUMN_ORDER in CheckListConstants. The model copies the store's CheckList
 * entries once at construction, so later changes to the store show up only through remove. Cells
 * are computed on demand: getValueAt builds the whole row array for the requested row and returns
 * one element. AbstractTableModel reports every cell as not editable.
 */
package voss.configurator.ui.view;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import voss.configurator.document.CheckList;
import voss.configurator.document.IpinfraDocument;
import voss.configurator.document.Loader;
import voss.configurator.ui.model.CheckListConstants;

public class CheckListTable extends JTable {

	public CheckListTable(Loader documentLoader) {
		super();
		setModel(new Model(documentLoader));
	}


	public static class Model extends AbstractTableModel implements CheckListConstants {
	    Loader loader;
	    private List rows_ = new ArrayList();
	    public Model(Loader documentLoader) {
	    	Iterator i = documentLoader.getDataStore().getTable(CheckList.class).iterator();
	    	loader = documentLoader;
	        while (i.hasNext()) {
	            rows_.add(i.next());
	        }
	    }

		public String[] createRow(CheckList s) {
	        // Vendor, OS name and version joined by a space, device name, and update value fill
	        // indexes 0 to 3.
	        String[] result = new String[COLUMN_ORDER.length];

	        result[0] = s.getDeviceIdentifier().getVenderName();
	        result[1] = s.getDeviceIdentifier().getOsName() + " " + s.getDeviceIdentifier().getOsVersion();
	        result[2] = s.getDeviceIdentifier().getDeviceName();
	        result[3] = s.getUpdate();
	        return result;
	    }

	    public String getColumnName(int i) {
	        return COLUMN_ORDER[i];
	    }

	    public int getColumnCount() {
	        return COLUMN_ORDER.length;
	    }

	    public int getRowCount() {
	        return rows_.size();
	    }

	    public Object getValueAt(int r, int c) {
	        // A new row array is built for every cell request, so each cell reads the document's
	        // current values.
	        return createRow((CheckList) rows_.get(r))[c];
	    }

	    public void remove(int row) {
	        // A failed store removal is only printed, and the row then stays in the table.
	        try {
				loader.getDataStore().remove((IpinfraDocument)rows_.get(row));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
	        // The row leaves the in-memory list only after the store accepted the removal;
	        // listeners are then told and the store is saved, and a failed save is printed without
	        // undoing the removal.
	        rows_.remove(row);
	        fireTableRowsDeleted(row, row);
	        try {
				loader.getDataStore().save();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }

	}
}
