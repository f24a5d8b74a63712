/*
 * Maps a cell's state code to label colors and supplies the shared borders that mark open blocks,
 * closed blocks and plain cells. The border objects are built once and reused by every label, and
 * both color lookups reject any state outside 1 to 4.
 */
package voss.configurator.ui.view.cell;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

final class CellViewUtil {
	
	public static final Color BASE_COLOR = new Color(100, 100, 100);
	public static final Color PRE_PROCESS_CELL_STATE_COLOR = new Color(200, 200, 200);
	public static final Color PROCESSING_CELL_STATE_COLOR = new Color(80, 80, 200);
	public static final Color POST_PROCESS_CELL_STATE_COLOR = BASE_COLOR;
	public static final Color NG_CELL_STATE_COLOR = new Color(200, 80, 80);

	/**
	 * Matte widths run top, left, bottom, right; open blocks get a lowered bevel inside the frame
	 * and closed blocks a raised one.
	 */
	private static final Border activeBorder = 
			BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(1, 8, 1, 8, BASE_COLOR),
					BorderFactory.createLoweredBevelBorder());
	private static final Border blockBorder = 
			BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(1, 8, 1, 8, BASE_COLOR),
					BorderFactory.createRaisedBevelBorder());
	private static final Border emptyBorder =
			BorderFactory.createMatteBorder(2, 11, 2, 11, BASE_COLOR);
	
	public static void setupActiveBlockBorder(JComponent component) {
		component.setBorder(activeBorder);
	}
	
	public static void setupBlockBorder(JComponent component) {
		component.setBorder(blockBorder);
	}
	
	public static void setupEmptyBorder(JComponent component) {
		component.setBorder(emptyBorder);
	}
	
	// cell states: 1 = pre-processing, 2 = processing, 3 = post-processing, 4 = error
	public static Color getForegroundColor(int cellState) {
		// State 1 has the light background and takes black text; states 2 to 4 sit on darker
		// backgrounds and take white.
		switch(cellState) {
		case 1:
			return Color.BLACK;
		case 2:
		case 3:
		case 4:
			return Color.WHITE;
		// An unset cell state, still at the int default of 0, also lands here and throws.
		default:
			throw new IllegalArgumentException("cellState is unknown");
		}
	}
	
	public static Color getBackgroundColor(int cellState) {
		switch(cellState) {
		case 1:
			return PRE_PROCESS_CELL_STATE_COLOR;
		case 2:
			return PROCESSING_CELL_STATE_COLOR;
		case 3:
			return POST_PROCESS_CELL_STATE_COLOR;
		case 4:
			return NG_CELL_STATE_COLOR;
		default:
			throw new IllegalArgumentException("cellState is unknown");
		}
	}
}
