/*
 * Base for list rows: it keeps a state code and display text and paints them onto one label, which
 * each getViewLabel call reuses and rewrites.
 */
package voss.configurator.ui.view.cell;

import javax.swing.JLabel;

public abstract class ViewCell {
	
	private final JLabel label;
	/**
	 * Starts at 0, which both color lookups reject, so a state from 1 to 4 must be set before
	 * getViewLabel.
	 */
	private int cellState;
	private String viewText;

	public ViewCell() {
		label = new JLabel();
		viewText = "";
	}
	
	protected int getCellState() {
		return cellState;
	}

	protected void setCellState(int cellState) {
		this.cellState = cellState;
	}

	protected String getViewText() {
		return viewText;
	}
	
	protected void setViewText(String viewText) {
		if (viewText == null) {
			throw new IllegalArgumentException("viewText == null");
		}
		this.viewText = viewText;
	}
	
	public JLabel getViewLabel() {
		label.setOpaque(true);
		label.setText(getViewText());
		label.setForeground(CellViewUtil.getForegroundColor(getCellState()));
		label.setBackground(CellViewUtil.getBackgroundColor(getCellState()));
		CellViewUtil.setupEmptyBorder(label);
		return label;
	}
}
