/*
 * One list row for a block that can be open or closed; when open, its script rows follow it, and
 * its own state is derived from theirs. intializeViewScript must run before any size, cell or
 * state call, because those read the script array it installs.
 */
package voss.configurator.ui.view.cell;

import javax.swing.JLabel;

import voss.configurator.ui.model.cell.Block;

public class ViewBlock extends ViewCell {
	
	private final int blockIndex;
	private boolean isOpen;
	private ViewScript[] script;
	
	public ViewBlock(int blockIndex, Block block) {
		setViewText(block.getName());
		setCellState(1);
		this.blockIndex = blockIndex;
		this.isOpen = false;
	}

	@Override
	public JLabel getViewLabel() { 
		// The base label comes back with the plain border set, so the block border has to be
		// applied after this call to replace it.
		final JLabel label = super.getViewLabel();
		if (isOpen)
			CellViewUtil.setupActiveBlockBorder(label);
		else
			CellViewUtil.setupBlockBorder(label);
		return label;
	}
	
	public int getBlockIndex() {
		return blockIndex;
	}
	
	public void setOpen(boolean open) {
		isOpen = open;
	}
	
	public boolean isOpen() {
		return isOpen;
	}
	
	public void intializeViewScript(ViewScript[] script) {
		this.script = script;
		setCellState(getBlockState());
	}
	
	public int getSizeOfViewScript() {
		return script.length;
	}
	
	public int getSizeOfCell() {
		// With three scripts, an open block takes four rows (itself plus each script), and a
		// closed block takes one.
		if (isOpen)
			return getSizeOfViewScript() + 1;
		else
			return 1;
	}
	
	public ViewScript getViewScript(int scriptIndex) {
		return script[scriptIndex];
	}

	public Object getCell(int cellIndex) {
		if (cellIndex == 0) // self index
			return this;
		// Row 0 is the block itself; row 2, for example, maps to script 1.
		return getViewScript(cellIndex - 1); // subtracted self index
	}
	
	public void updateState(int scriptIndex, int state) {
		getViewScript(scriptIndex).setCellState(state);
		setCellState(getBlockState());
	}

	// any error wins; all pre-processing or all post-processing keep that state, otherwise processing
	private int getBlockState() {
		int preProcessingStateCount = 0;
		int postProcessingStateCount = 0;
		for (int i = 0; i < script.length; ++i) {
			switch (script[i].getCellState()) {
			case 1:
				++preProcessingStateCount;
				break;
			case 3:
				++postProcessingStateCount;
				break;
			case 4:
				return 4;
			}
		}
		// An empty script array leaves both counts at 0, equal to its length, so it yields 1.
		if (preProcessingStateCount == script.length) {
			return 1;
		} else if (postProcessingStateCount == script.length) {
			return 3;
		} else {
			return 2;
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder("block:").append(getBlockIndex()).toString();
	}
}
