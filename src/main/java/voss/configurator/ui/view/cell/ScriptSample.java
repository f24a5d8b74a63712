/*
 * Script whose text records its position, e.g. block 2, script 0 gives "text: 2/0"; its state is
 * always 1.
 */
package voss.configurator.ui.view.cell;

import voss.configurator.ui.model.cell.Script;

public class ScriptSample implements Script {

	private String lineText;

	public ScriptSample(int blockIndex, int scriptIndex) {
		this.lineText = new StringBuilder("text: ").append(blockIndex).append("/").append(scriptIndex).toString();
	}
	
	public String getLineText() {
		return lineText;
	}

	public int getCellState() {
		return 1;
	}	
	
}
