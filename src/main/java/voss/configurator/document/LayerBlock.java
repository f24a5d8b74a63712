/*
 * Turns one layer_block element into an ordered list of command sequences for its node block. The
 * list holds a BeforeCheck first, then in document order a CommandList for each text run that
 * yields commands and a command for each child element, and an AfterCheck last. getCommands
 * flattens this list, and getScriptCommands keeps only the ScriptCommand entries. Syntax checking
 * is delegated to the resolved form that the data store gives for this block. The name, snmptrap,
 * if_name and link_direction attributes are read once and trimmed, and the port status is
 * transient, so it is not serialized.
 */
package voss.configurator.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

import voss.configurator.document.table.NotFoundRecordException;

/**
 * layer_block 要素。本文の各行がコマンド、子要素 set_var / call_check / comment / popup_comment
 * がそれぞれのコマンドになる。コマンドの前後には自動チェック(ブロック前/ブロック後)を行う
 * 見えないコマンドを置く。
 */
public class LayerBlock implements CommandBlock, SyntaxCheckable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The owning block. It supplies the device, operation type, config order and port type for
	 * getConfigIdentifier.
	 */
	private final NodeBlock nodeBlock_;

	/**
	 * Null when the block is built with the two-argument constructor, i.e. outside a layer_group.
	 */
	private final LayerGroup layerGroup_;

	private final String name_;

	private final boolean enableSnmpTrap_;

	private final String interfaceName_;

	private final String linkDirection_;

	/** ソート時に取得したポート状態 */
	private transient String portStatus_ = null;

	/** 先頭と末尾は自動チェックのコマンド。NodeBlock はこのリストの前後にバックアップを足す。 */
	private final List<CommandSequence> commands_ = new ArrayList<CommandSequence>();

	/**
	 * For a block outside any layer_group.
	 */
	public LayerBlock(Element element, NodeBlock nodeBlock) throws DocumentException {
		this(element, nodeBlock, null);
	}

	public LayerBlock(Element element, NodeBlock nodeBlock, LayerGroup group) throws DocumentException {
		nodeBlock_ = nodeBlock;
		layerGroup_ = group;
		// getAttribute returns an empty string for a missing attribute, so each of these fields is
		// non-null.
		name_ = element.getAttribute("name").trim();
		// snmptrap='no'(または disable) でトラップを送らない。既定は送る。
		enableSnmpTrap_ = !element.getAttribute("snmptrap").trim().matches("no|disable");
		interfaceName_ = element.getAttribute("if_name").trim();
		linkDirection_ = element.getAttribute("link_direction").trim();

		// Added before the children are parsed, so it runs first; AfterCheck is appended after the
		// loop, so it runs last.
		commands_.add(new BeforeCheck(this));
		for (org.w3c.dom.Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Each text run between child elements becomes its own CommandList, so lines before
			// and after a set_var keep their order relative to it.
			if (node instanceof Text) {
				CommandList list = new CommandList(((Text) node).getData(), this);
				// A text run with no commands (getLength() 0) is not stored.
				if (list.getLength() != 0) commands_.add(list);
			} else if (node instanceof Element) {
				// Only Text and Element nodes are used; XML comments and processing instructions
				// fall through both branches.
				commands_.add(createCommand((Element) node));
			}
		}
		commands_.add(new AfterCheck(this));
	}

	private CommandSequence createCommand(Element element) throws DocumentException {
		String tag = element.getTagName();
		// Tags match exactly, e.g. <Comment> is not recognised and ends in the exception below.
		if (tag.equals("set_var"))
			return new SetVar(element, nodeBlock_, this);
		else if (tag.equals("call_check"))
			return new CallCheck(this, element);
		else if (tag.equals("comment"))
			return new Comment(element);
		else if (tag.equals("popup_comment"))
			return new PopupComment(element);

		// Any other child element stops parsing of the whole block.
		throw new DocumentException("Unknown element \"" + tag + "\" in layer_block \"" + name_ + "\"");
	}

	public String getName() {
		return name_;
	}

	public NodeBlock getNodeBlock() {
		return nodeBlock_;
	}

	/**
	 * Combines the node block's device identifier, looked up in the data store, with this block's
	 * name and the node block's operation type, config order and port type.
	 */
	public ConfigIdentifier getConfigIdentifier(IpinfraDataStore dataStore) throws NotFoundRecordException {
		return new ConfigIdentifier(nodeBlock_.getDeviceIdentifier(dataStore), name_,
				nodeBlock_.getOperationType(), nodeBlock_.getConfigOrder(), nodeBlock_.getPortType());
	}

	public List<Command> getCommands() {
		// Flattened again on every call from the raw sequences, so edits made through
		// getRawCommands show up here.
		return new CollectionCommandSequence(commands_).getCommands();
	}

	/**
	 * 生のコマンド列(変更可能)。
	 */
	public List<CommandSequence> getRawCommands() {
		// The live list itself, so edits change what getCommands and getScriptCommands return.
		return commands_;
	}

	public List<ScriptCommand> getScriptCommands() {
		List<ScriptCommand> result = new ArrayList<ScriptCommand>();
		for (Command each : getCommands()) {
			// Keeps the flattened order and skips commands of other types.
			if (each instanceof ScriptCommand) result.add((ScriptCommand) each);
		}
		return result;
	}

	public CheckResult checkSyntax(CheckContext context, VariableTypeDictionary typeDic) {
		try {
			// The data store's resolved form of this block is cast to ResolvedLayerBlock, which
			// does the actual check.
			return ((ResolvedLayerBlock) context.getDataStore().getResolved(this)).checkSyntax(context, typeDic);
		} catch (DocumentException e) {
			// A resolution failure is returned as a CheckResult instead of being thrown; toString
			// locates the block in the message.
			return new CheckResult("layer_blockの解決失敗(" + e.getMessage() + ") @ " + this, e, 500);
		}
	}

	public boolean isEnableSnmpTrap() {
		return enableSnmpTrap_;
	}

	public String getInterfaceName() {
		return interfaceName_;
	}

	public String getLinkDirection() {
		return linkDirection_;
	}

	public String getPortStatus() {
		return portStatus_;
	}

	public void setPortStatus(String portStatus) {
		portStatus_ = portStatus;
	}

	public boolean isGroupOf(LayerGroup layerGroup) {
		if (layerGroup_ == null) return false;
		// Groups are compared by group number, not by identity, so two LayerGroup objects with the
		// same number count as the same group.
		return layerGroup_.getGroupNumber() == layerGroup.getGroupNumber();
	}

	public boolean isGroupMember() {
		return layerGroup_ != null;
	}

	public String toString() {
		// Appends the node block's own toString, as used in the check message above.
		return "LayerBlock(name:" + name_ + ") " + nodeBlock_;
	}

	/**
	 * ブロック前の自動チェック(timing 1)。
	 */
	private static class BeforeCheck extends InvisibleCommand {
		private static final long serialVersionUID = 1L;
		private final LayerBlock layerBlock_;

		/**
		 * Keeps its block so that the context knows which block the check is for.
		 */
		BeforeCheck(LayerBlock layerBlock) {
			layerBlock_ = layerBlock;
		}

		public void perform(CommandContext context) throws CommandContextException {
			context.doBeforeCheck(layerBlock_);
		}
	}

	/**
	 * ブロック後の自動チェック(timing 2)。
	 */
	private static class AfterCheck extends InvisibleCommand {
		private static final long serialVersionUID = 1L;
		private final LayerBlock layerBlock_;

		AfterCheck(LayerBlock layerBlock) {
			layerBlock_ = layerBlock;
		}

		public void perform(CommandContext context) throws CommandContextException {
			context.doAfterCheck(layerBlock_);
		}
	}
}
