/*
 * Checks how the cell view model lays out blocks and scripts as list rows: opening and closing
 * blocks, selecting rows, and passing script states up to their blocks. Each test builds a sample
 * that the assertions treat as five blocks of three scripts, shown closed as five rows, and then
 * checks each row's type, text and state. In every layout asserted, at most one block is open, so
 * the list grows from five to eight rows and stays there.
 */
package voss.configurator.ui.view.cell;

import javax.swing.JList;

import junit.framework.TestCase;

import voss.configurator.ui.model.cell.Block;
import voss.configurator.ui.model.cell.Script;
import voss.configurator.ui.model.cell.ScriptIndex;

public class CellViewModelTest extends TestCase {

	public CellViewModelTest(String name) {
		super(name);
	}
	
	/**
	 * Opening block 1 inserts its three scripts right after it, so later blocks shift down by
	 * three; closing it restores the five-row layout.
	 */
	public void testGetElementAt() throws Exception {
		final CellModelSample sample = new CellModelSample(5, 3);
		final CellViewModel model = new CellViewModel(sample, new JList<>(), null);
		model.initialize(sample);
		// A fresh model shows only block rows, one per block, all closed.
		assertEquals(5, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEqualBlock(sample.getBlock(1), model.getElementAt(1));
		assertEqualBlock(sample.getBlock(2), model.getElementAt(2));
		assertEqualBlock(sample.getBlock(3), model.getElementAt(3));
		assertEqualBlock(sample.getBlock(4), model.getElementAt(4));
		// Size is 5 + 3 = 8: block 1 stays at row 1, scripts 1/0 to 1/2 fill rows 2 to 4, and
		// block 2 moves from row 2 to row 5.
		model.openBlock(1);
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEqualBlock(sample.getBlock(1), model.getElementAt(1));
		assertEqualScript(sample.getScript(1, 0), model.getElementAt(2));
		assertEqualScript(sample.getScript(1, 1), model.getElementAt(3));
		assertEqualScript(sample.getScript(1, 2), model.getElementAt(4));
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
		// Size is not asserted after closing, but each block is expected back at its own index.
		model.closeBlock(1);
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEqualBlock(sample.getBlock(1), model.getElementAt(1));
		assertEqualBlock(sample.getBlock(2), model.getElementAt(2));
		assertEqualBlock(sample.getBlock(3), model.getElementAt(3));
		assertEqualBlock(sample.getBlock(4), model.getElementAt(4));
	}
	
	/**
	 * ViewScript prefixes the text of comments, auto checks, call checks and popup comments, so
	 * this equality holds only if the sample scripts are none of those types.
	 */
	private void assertEqualScript(Script script, Object object) {
		final ViewScript viewScript = (ViewScript) object;
		assertEquals(script.getLineText(), viewScript.getViewText());
	}

	private void assertEqualBlock(Block block, Object object) {
		// Printing the element first puts its toString, such as "script:0", in the output before
		// the cast below throws ClassCastException.
		if (!(object instanceof ViewBlock))
			System.out.println(object);
		final ViewBlock viewBlock = (ViewBlock) object;
		assertEquals(block.getName(), viewBlock.getViewText());
	}
	
	/**
	 * A state update opens the block that holds the script, and the block's state is derived from
	 * all of that block's script states.
	 */
	public void testScriptStateUpdated() throws Exception {
		final CellModelSample sample = new CellModelSample(5, 3);
		final CellViewModel model = new CellViewModel(sample, new JList<>(), null);
		model.initialize(sample);
		assertEquals(5, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		// Before any update, every block reports 1, which matches scripts that all start
		// pre-processing.
		assertEquals(1, ((ViewCell) model.getElementAt(0)).getCellState());
		assertEqualBlock(sample.getBlock(1), model.getElementAt(1));
		assertEquals(1, ((ViewCell) model.getElementAt(1)).getCellState());
		assertEqualBlock(sample.getBlock(2), model.getElementAt(2));
		assertEquals(1, ((ViewCell) model.getElementAt(2)).getCellState());
		assertEqualBlock(sample.getBlock(3), model.getElementAt(3));
		assertEquals(1, ((ViewCell) model.getElementAt(3)).getCellState());
		assertEqualBlock(sample.getBlock(4), model.getElementAt(4));
		assertEquals(1, ((ViewCell) model.getElementAt(4)).getCellState());
		// Updating script 0/0 on a fully closed list opens block 0, giving eight rows with its
		// scripts at rows 1 to 3.
		model.scriptStateUpdated(new ScriptIndex(0, 0), 2);
		// The row count is asserted right after the update, so the update itself must change the
		// layout, not only the state.
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		// One script processing and two still pre-processing are neither all 1 nor all 3, so block
		// 0 shows 2.
		assertEquals(2, ((ViewCell) model.getElementAt(0)).getCellState());
		assertEqualScript(sample.getScript(0, 0), model.getElementAt(1));
		assertEquals(2, ((ViewCell) model.getElementAt(1)).getCellState());
		assertEqualScript(sample.getScript(0, 1), model.getElementAt(2));
		assertEquals(1, ((ViewCell) model.getElementAt(2)).getCellState());
		assertEqualScript(sample.getScript(0, 2), model.getElementAt(3));
		assertEquals(1, ((ViewCell) model.getElementAt(3)).getCellState());
		assertEqualBlock(sample.getBlock(1), model.getElementAt(4));
		// Blocks with no updated scripts keep state 1.
		assertEquals(1, ((ViewCell) model.getElementAt(4)).getCellState());
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEquals(1, ((ViewCell) model.getElementAt(5)).getCellState());
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEquals(1, ((ViewCell) model.getElementAt(6)).getCellState());
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
		assertEquals(1, ((ViewCell) model.getElementAt(7)).getCellState());
		// Block 0 is already open, so these updates change states only and the row count stays at
		// eight.
		model.scriptStateUpdated(new ScriptIndex(0, 0), 3);
		model.scriptStateUpdated(new ScriptIndex(0, 1), 4);
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		// Script 0/1 now holds error state 4, so block 0 shows 4 even though script 0/0 is
		// post-processing.
		assertEquals(4, ((ViewCell) model.getElementAt(0)).getCellState());
		assertEqualScript(sample.getScript(0, 0), model.getElementAt(1));
		assertEquals(3, ((ViewCell) model.getElementAt(1)).getCellState());
		assertEqualScript(sample.getScript(0, 1), model.getElementAt(2));
		assertEquals(4, ((ViewCell) model.getElementAt(2)).getCellState());
		assertEqualScript(sample.getScript(0, 2), model.getElementAt(3));
		assertEquals(1, ((ViewCell) model.getElementAt(3)).getCellState());
		assertEqualBlock(sample.getBlock(1), model.getElementAt(4));
		assertEquals(1, ((ViewCell) model.getElementAt(4)).getCellState());
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEquals(1, ((ViewCell) model.getElementAt(5)).getCellState());
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEquals(1, ((ViewCell) model.getElementAt(6)).getCellState());
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
		assertEquals(1, ((ViewCell) model.getElementAt(7)).getCellState());
		// Setting 0/1 from 4 to 3 clears the error, since the expected block state depends only on
		// the current script states.
		model.scriptStateUpdated(new ScriptIndex(0, 1), 3);
		model.scriptStateUpdated(new ScriptIndex(0, 2), 3);
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		// All three scripts of block 0 are now 3, so the block is 3 as well.
		assertEquals(3, ((ViewCell) model.getElementAt(0)).getCellState());
		assertEqualScript(sample.getScript(0, 0), model.getElementAt(1));
		assertEquals(3, ((ViewCell) model.getElementAt(1)).getCellState());
		assertEqualScript(sample.getScript(0, 1), model.getElementAt(2));
		assertEquals(3, ((ViewCell) model.getElementAt(2)).getCellState());
		assertEqualScript(sample.getScript(0, 2), model.getElementAt(3));
		assertEquals(3, ((ViewCell) model.getElementAt(3)).getCellState());
		assertEqualBlock(sample.getBlock(1), model.getElementAt(4));
		assertEquals(1, ((ViewCell) model.getElementAt(4)).getCellState());
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEquals(1, ((ViewCell) model.getElementAt(5)).getCellState());
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEquals(1, ((ViewCell) model.getElementAt(6)).getCellState());
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
		assertEquals(1, ((ViewCell) model.getElementAt(7)).getCellState());
		// Updating a script in block 1 closes block 0 and opens block 1: the row count stays at
		// eight, block 0 keeps its derived state 3, and block 1 turns to 2.
		model.scriptStateUpdated(new ScriptIndex(1, 0), 2);
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEquals(3, ((ViewCell) model.getElementAt(0)).getCellState());
		assertEqualBlock(sample.getBlock(1), model.getElementAt(1));
		assertEquals(2, ((ViewCell) model.getElementAt(1)).getCellState());
		assertEqualScript(sample.getScript(1, 0), model.getElementAt(2));
		assertEquals(2, ((ViewCell) model.getElementAt(2)).getCellState());
		assertEqualScript(sample.getScript(1, 1), model.getElementAt(3));
		assertEquals(1, ((ViewCell) model.getElementAt(3)).getCellState());
		assertEqualScript(sample.getScript(1, 2), model.getElementAt(4));
		assertEquals(1, ((ViewCell) model.getElementAt(4)).getCellState());
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEquals(1, ((ViewCell) model.getElementAt(5)).getCellState());
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEquals(1, ((ViewCell) model.getElementAt(6)).getCellState());
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
		assertEquals(1, ((ViewCell) model.getElementAt(7)).getCellState());
	}
	
	/**
	 * Selecting a block row opens that block and closes any other open one; selecting a script row
	 * leaves the layout unchanged.
	 */
	public void testSelectionCellChanged() throws Exception {
		final CellModelSample sample = new CellModelSample(5, 3);
		final CellViewModel model = new CellViewModel(sample, new JList<>(), null);
		model.initialize(sample);
		assertEquals(5, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEqualBlock(sample.getBlock(1), model.getElementAt(1));
		assertEqualBlock(sample.getBlock(2), model.getElementAt(2));
		assertEqualBlock(sample.getBlock(3), model.getElementAt(3));
		assertEqualBlock(sample.getBlock(4), model.getElementAt(4));
		// Row 0 is block 0, so selecting it opens block 0.
		model.selectionCellChanged(0);
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEqualScript(sample.getScript(0, 0), model.getElementAt(1));
		assertEqualScript(sample.getScript(0, 1), model.getElementAt(2));
		assertEqualScript(sample.getScript(0, 2), model.getElementAt(3));
		assertEqualBlock(sample.getBlock(1), model.getElementAt(4));
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
		// With block 0 open, row 1 is script 0/0, and the layout is expected to stay the same.
		model.selectionCellChanged(1);
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEqualScript(sample.getScript(0, 0), model.getElementAt(1));
		assertEqualScript(sample.getScript(0, 1), model.getElementAt(2));
		assertEqualScript(sample.getScript(0, 2), model.getElementAt(3));
		assertEqualBlock(sample.getBlock(1), model.getElementAt(4));
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
		// Row 4 now holds block 1, after block 0 and its three scripts, so selecting it swaps
		// which block is open.
		model.selectionCellChanged(4);
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEqualBlock(sample.getBlock(1), model.getElementAt(1));
		assertEqualScript(sample.getScript(1, 0), model.getElementAt(2));
		assertEqualScript(sample.getScript(1, 1), model.getElementAt(3));
		assertEqualScript(sample.getScript(1, 2), model.getElementAt(4));
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
	}
	
	/**
	 * State updates and selections both move the open block, and whichever call comes last decides
	 * whose scripts are shown.
	 */
	public void testScriptStateUpdated2() throws Exception {
		final CellModelSample sample = new CellModelSample(5, 3);
		final CellViewModel model = new CellViewModel(sample, new JList<>(), null);
		model.initialize(sample);
		// On the closed five-row list, row 1 is block 1, so block 1 opens.
		model.selectionCellChanged(1);
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEqualBlock(sample.getBlock(1), model.getElementAt(1));
		assertEqualScript(sample.getScript(1, 0), model.getElementAt(2));
		assertEqualScript(sample.getScript(1, 1), model.getElementAt(3));
		assertEqualScript(sample.getScript(1, 2), model.getElementAt(4));
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
		// An update to a script of block 0 opens block 0 even though block 1 was the one selected.
		model.scriptStateUpdated(new ScriptIndex(0, 1), 3);
		// Block 0 now has its scripts at rows 1 to 3, and block 1 moves to row 4.
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEqualScript(sample.getScript(0, 0), model.getElementAt(1));
		assertEqualScript(sample.getScript(0, 1), model.getElementAt(2));
		assertEqualScript(sample.getScript(0, 2), model.getElementAt(3));
		assertEqualBlock(sample.getBlock(1), model.getElementAt(4));
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
		// Row 4 is block 1 in this layout, so block 1 is reopened.
		model.selectionCellChanged(4);
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEqualBlock(sample.getBlock(1), model.getElementAt(1));
		assertEqualScript(sample.getScript(1, 0), model.getElementAt(2));
		assertEqualScript(sample.getScript(1, 1), model.getElementAt(3));
		assertEqualScript(sample.getScript(1, 2), model.getElementAt(4));
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
		// A later update to block 0 pulls the open block back to block 0.
		model.scriptStateUpdated(new ScriptIndex(0, 2), 2);
		assertEquals(8, model.getSize());
		assertEqualBlock(sample.getBlock(0), model.getElementAt(0));
		assertEqualScript(sample.getScript(0, 0), model.getElementAt(1));
		assertEqualScript(sample.getScript(0, 1), model.getElementAt(2));
		assertEqualScript(sample.getScript(0, 2), model.getElementAt(3));
		assertEqualBlock(sample.getBlock(1), model.getElementAt(4));
		assertEqualBlock(sample.getBlock(2), model.getElementAt(5));
		assertEqualBlock(sample.getBlock(3), model.getElementAt(6));
		assertEqualBlock(sample.getBlock(4), model.getElementAt(7));
	}
	
}
