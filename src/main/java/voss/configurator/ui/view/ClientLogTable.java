/*
 * Table that shows client log rows through a TableSorter wrapping a ClientLogTableModel built from
 * the given column descriptions. The sorter is set as the table's model and attached to the
 * header, and the model receives the sorter in turn. update delegates to the model, and
 * setSortingStatus turns a column identifier into an index for the sorter.
 */
package voss.configurator.ui.view;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import voss.configurator.ui.lib.TableSorter;
import voss.configurator.ui.model.ClientLogTableModel;

public class ClientLogTable extends JTable {
	private static final long serialVersionUID = 1L;
	
	ClientLogTableModel model_;
	TableSorter sorter_;
	public ClientLogTable(ClientLogTableColumn[] columnInitializer){
		model_ = new ClientLogTableModel(columnInitializer);
		
        sorter_ = new TableSorter(model_);
        this.setModel(sorter_);
        sorter_.setTableHeader(this.getTableHeader());
        sorter_.setEnableStatus(0,false);
        sorter_.setEnableCtrlKey(false);
        sorter_.setEnableShiftKey(false);

        for(ClientLogTableColumn column: columnInitializer){
        	// getColumn finds columns by identifier, so each descriptor's identifier must match a
        	// column the model exposes, or JTable throws IllegalArgumentException.
        	this.getColumn(column.identifier).setPreferredWidth(column.width);
        }
		
        model_.setSorter(sorter_);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	public ClientLogTableModel getTableModel(){
		return model_;
	}
	public void update(ClientLogTableModel.SearchType searchType) {
		model_.update(searchType);
	}

	public void setSortingStatus(String identifier,int order){
		// getColumnIndex throws IllegalArgumentException when no column has this identifier.
		int columnIndex =this.getColumnModel().getColumnIndex(identifier); 
		sorter_.setSortingStatus(columnIndex, order);
	}

}
