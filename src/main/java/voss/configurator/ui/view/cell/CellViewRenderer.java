package voss.configurator.ui.view.cell;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws each row of a CellView with the label of its ViewBlock or ViewScript, coloured by the
 * cell state.
 */
public class CellViewRenderer implements ListCellRenderer {

	private final CellViewModel model;

	public CellViewRenderer(CellViewModel aModel) {
		model = aModel;
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		return ((ViewCell) value).getViewLabel();
	}
}
