package voss.configurator.ui.view.cell;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CellViewSelectionListener implements ListSelectionListener {
	
	private final CellViewModel model;
	
	public CellViewSelectionListener(CellViewModel model) {
		this.model = model;
	}
	
	/**
	 * Only events fired once the selection has settled reach the model.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			model.selectionCellChanged(((JList<?>) e.getSource()).getSelectedIndex());
		}
	}
}
