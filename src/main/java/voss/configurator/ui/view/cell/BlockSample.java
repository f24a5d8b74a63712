/*
 * Builds a Block whose name joins layer and node with the index, e.g. index 3 gives
 * "layer3/node3".
 */
package voss.configurator.ui.view.cell;

import voss.configurator.ui.model.cell.Block;

public class BlockSample implements Block {
	private String layer;
	private String node;

	public BlockSample(int index) {
		layer = "layer" + index;
		node = "node" + index;
	}

	public String getName() {
		return this.layer + "/" + this.node;
	}
}
