/*
 * Holds one command line for a device, together with its continuation flag and the layer block it
 * belongs to. Performing it passes it to the CommandContext, and as a Subject it is what per-user
 * permission checks in the script are applied to.
 */
package voss.configurator.document;

import voss.configurator.aaa.Subject;

public class ScriptCommand extends VisibleCommand implements Subject {

	private static final long serialVersionUID = 1L;
	private final String command_;
	private boolean isSub_;
	private LayerBlock layerBlock_;
	
	public ScriptCommand(String command, boolean isSub, LayerBlock layerBlock) {
		command_ = command;
		isSub_ = isSub;
		layerBlock_ = layerBlock;
	}
	
	public String getLineText(){
		return command_;
	}
	
	public String getCommand(){
		return command_;
	}

	/**
	 * Reports the sub flag, which setSub can change after construction.
	 */
	@Override
	public boolean isContinual(){
		return isSub_;
	}

	public void setSub(boolean flag) {
		isSub_ = flag;
	}

	public LayerBlock getLayerBlock() {
		return layerBlock_;
	}

	@Override
	public void perform(CommandContext context)
			throws CommandContextException {
		context.doCommand(this);
	}
	
	// Object
	@Override
	public String toString() {
		return "ScriptCommand(" + command_ + ")";
	}

}
