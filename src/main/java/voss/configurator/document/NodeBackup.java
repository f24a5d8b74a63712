/*
 * Command that backs up one node: perform passes itself to the context's doNodeBackup, its display
 * text and name are "バックアップ:" plus the node name, and it reports the layer block given at
 * construction.
 */
package voss.configurator.document;

/**
 * Nodeをバックアップするコマンド
 * 
 */
public class NodeBackup extends VisibleCommand implements CommandBlock {

	private final NodeBlock nodeBlock_;
	private final LayerBlock parent_;
	
	public NodeBackup(NodeBlock nodeBlock,LayerBlock parent) {
		nodeBlock_ = nodeBlock;
		parent_ = parent;
	}

	@Override
	public boolean isContinual() {
		return false;
	}

	@Override
	public void perform(CommandContext context) throws CommandContextException {
		context.doNodeBackup(this);
	}

	public String getLineText() {
		return "バックアップ:" + nodeBlock_.getName();
	}

	public String getName() {
		return getLineText();
	}

	public LayerBlock getLayerBlock() {
		return parent_;
	}
}
