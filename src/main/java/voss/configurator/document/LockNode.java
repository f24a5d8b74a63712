/*
 * Represents a lock line that names one node: perform passes itself to the context's doLockNode,
 * getLineText renders it as "lock " plus the node name, and as a root block it has no child
 * statefuls and nothing to initialize.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.List;

public class LockNode extends VisibleCommand implements CommandBlock, RootBlock {

	private static final long serialVersionUID = 1L;
	private final String nodeName_;

	public LockNode(String nodeName) {
		nodeName_ = nodeName;
	}
	
	public boolean isContinual() {
		return false;
	}

	public void perform(CommandContext context) throws CommandContextException {
		context.doLockNode(this);
	}

	public String getName() {
		return "lock node";
	}

	public String getLineText() {
		return "lock " + nodeName_;
	}

	/**
	 * A new list holding only this node is built on every call, so a lone lock line serves as its
	 * own single command sequence.
	 */
	public List<CommandSequence> getCommandSequences() {
		List<CommandSequence> result = new ArrayList<CommandSequence>();
		result.add(this);
		return result;
	}

	public String getNodeName() {
		return nodeName_;
	}

	public void initialize() {
	}

	public List<Stateful> getChildStatefuls() {
		return new ArrayList<Stateful>();
	}
}
