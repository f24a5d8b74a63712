/*
 * Models one node_block element of a script: it reads the node's attributes, parses the child
 * elements into an ordered list of command sequences and then wraps the first and last layer
 * blocks with node backup commands. A layer_group child is stored in the list, followed directly
 * by each of its layer blocks, so later scans by type see the group's layers as ordinary layer
 * blocks. The check methods walk that list or look the node up in an IpinfraDataStore, and each
 * one stops at the first failed CheckResult. sortLayerBlocks replaces the list, and initialize
 * resets the Stateful children.
 */
package voss.configurator.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class NodeBlock implements CommandSequence, Serializable, RootBlock, SyntaxCheckable {

	private static final long serialVersionUID = 1L;
	
	public static final String ROOT_TAG_NAME = "node_block";	

	/** This value is equals to node_name attribute */
	
	private final String nodeName_;

	private final	String operationType_;

	private final String configOrder_;
	
	private final String portType_;

	/** CommandSequence list of this object */
	
	private List<CommandSequence> commandSequences_ = new ArrayList<CommandSequence>();

	private final String suppressConfigBackup_;

	/**
	 * When false, checkDummyCheck succeeds at once without resolving any layer block.
	 */
	private final boolean dummyCheck_;

	private final boolean nodeConfirmEnable_;
	
	private final int BACKUPTIMING_BEFORE = 1;
	private final int BACKUPTIMING_AFTER = 2;
	
	/**
	 * Null for a block built without a group; isGroupOf and isGroupMember depend on this.
	 */
	private NodeGroup nodeGroup_ = null;
	
	private boolean rootSwitch_ = false;
		
	/**
	 * The attributes are read before setCommands, so child elements built during parsing already
	 * see the node name, order and port type through this block.
	 */
	public NodeBlock(Script script, Element element) throws DocumentException {

		operationType_ = script.getOperationType();
		nodeName_ = DocumentUtil.getMustAttribute(element, "node_name");
		configOrder_ = DocumentUtil.getMustAttribute(element, "config_order");
		portType_ = DocumentUtil.getMustAttribute(element, "port_type");
		suppressConfigBackup_ = element.getAttribute("suppress_config_backup");
		dummyCheck_ = DocumentUtil.isAttributeEnable(element, "dummy_check", true);
		nodeConfirmEnable_ = DocumentUtil.isAttributeEnable(element, "node_confirm", true);
		
		setCommands(script, element);
	}
	
	
	
	/**
	 * The group is set only after the delegated constructor has parsed the children, so
	 * getNodeGroup and isGroupMember still report no group while those children are being built.
	 */
	public NodeBlock(Script script, Element element, NodeGroup group) throws DocumentException {

		this(script, element);
		nodeGroup_ = group;
	}
	
	/**
	 * Maps suppress_config_backup to a yes or no for each timing: "all" suppresses both backups,
	 * "before" keeps only the after backup, "after" keeps only the before backup, and any other
	 * value keeps both. For example, "before" gives false for BACKUPTIMING_BEFORE and true for
	 * BACKUPTIMING_AFTER.
	 */
	private boolean isNeedBackup(int timing) {

		if(suppressConfigBackup_ == null) return true;
		
		if(suppressConfigBackup_.equals("all"))		return false;
		if(suppressConfigBackup_.equals("before")) {
			if(timing == BACKUPTIMING_AFTER) return true;
			return false;
		}
		if(suppressConfigBackup_.equals("after")) {
			if(timing == BACKUPTIMING_BEFORE) return true;
			return false;
		}

		return true;
	}

	public String toString() {
		return "NodeBlock(node_name:" + nodeName_ + " config_order:" + configOrder_ + " port_type:" + portType_ + ")";
	}

	public String getName() {
		return nodeName_;
	}
	
	public List<Command> getCommands() {
		// Builds a new CollectionCommandSequence over the current list on each call, so the result
		// follows the current order, including any reordering done by sortLayerBlocks.
		return new CollectionCommandSequence(commandSequences_).getCommands();
	}
	
	public List<CommandSequence> getCommandSequences() {

		// The live list is returned; after sortLayerBlocks swaps in a new list, a reference taken
		// earlier no longer matches this block.
		return commandSequences_;
	}

	/**
	 * Gives the layer blocks in list order, including those added from layer groups, because
	 * setCommands adds them to the same list.
	 */
	public List<LayerBlock> getLayerBlocks() {
		List<LayerBlock> result = new ArrayList<LayerBlock>();
		for(Iterator i=commandSequences_.iterator(); i.hasNext(); ) {
			Object o = i.next();
			if(o instanceof LayerBlock)
				result.add((LayerBlock)o);
		}
		
		return result;
	}
	
	public String getConfigOrder() {
		return configOrder_;
	}

	public String getNodeName() {
		return nodeName_;
	}
	
	public String getPortType() {
		return portType_;
	}
	
	public boolean isDummyCheck() {
		return dummyCheck_;
	}

	public Node getNode(
			IpinfraDataStore dataStore
			) throws DocumentException {

		List list = dataStore.getTable(Node.class).getMatch(new StringIdentifier(nodeName_));
		
		// Zero matches and more than one match both count as failure, so a node name must identify
		// exactly one Node record.
		if(list.size() != 1)
			throw new DocumentException("node定義が見つかりません。(" + getNodeName() + ")");

		return (Node)list.get(0);
	}
	
	/** Read command elements under factory Element {@link org.w3c.dom.Element}
	 * into commandSequences_, then add the node backup commands.
	 * 
	 * @param factory {@link org.w3c.dom.Element}
	 * @throws DocumentException 
	 */
	private void setCommands (Script script, Element factory) throws DocumentException {

		org.w3c.dom.Node node = null;
		
		for(node=factory.getFirstChild(); node!=null; node=node.getNextSibling()) {
			
			if(node instanceof Element) {

				if(node.getNodeName().equals("layer_group")) {
					LayerGroup layerGroup = new LayerGroup(script, this, (Element)node);
					this.commandSequences_.add(layerGroup);
					// The group's layer blocks are added right after the group entry, which lets
					// getFirstLayerBlock, getLastLayerBlock and getLayerBlocks reach them.
					for(LayerBlock layerBlock : layerGroup.getLayerBlocks()) {
						commandSequences_.add(layerBlock);
					}
				} else {
					commandSequences_.add(createCommand((Element)node));
				}
			}
		}
		// Must run after every child has been parsed, because the first and last layer blocks are
		// known only once the whole list exists.
		addNodeBackup();
	}

	private void addNodeBackup() {
		
		// The before backup goes at index 0 of the first layer's commands and the after backup is
		// appended to the last layer's. If there is only one layer block, it receives both
		// backups; if there is none, nothing is added.
		LayerBlock firstLayer = getFirstLayerBlock();
		if(firstLayer != null && isNeedBackup(BACKUPTIMING_BEFORE)) {
			firstLayer.getRawCommands().add(0, new NodeBackup(this, firstLayer));
		}
		LayerBlock lastLayer = getLastLayerBlock();
		if(lastLayer != null && isNeedBackup(BACKUPTIMING_AFTER)) {
			lastLayer.getRawCommands().add(new NodeBackup(this, lastLayer));
		}

	}

	private LayerBlock getFirstLayerBlock() {
		
		Iterator i;
		for(i=commandSequences_.iterator(); i.hasNext(); ) {
			
			Object obj = i.next();
			if(obj instanceof LayerBlock) return (LayerBlock)obj;
		}
		
		return null;
	}

	private LayerBlock getLastLayerBlock() {
		
		LayerBlock result = null;
		
		Iterator i;
		for(i=commandSequences_.iterator(); i.hasNext(); ) {
			
			Object obj = i.next();
			if(obj instanceof LayerBlock) result = (LayerBlock)obj;
		}
		
		return result;

	}

	private CommandSequence createCommand(Element element) throws DocumentException {
	
		// Each known tag maps to one command type. Any other tag, including layer_group if it
		// reaches here, throws an exception that names the tag and this node.
		if(element.getTagName().equals("layer_block"))
			return new LayerBlock(element, this);
		else if(element.getTagName().equals("popup_comment"))
			return new PopupComment(element);
		else if(element.getTagName().equals("http"))
			return new HttpAccess(element);
		else if(element.getTagName().equals("set_var"))
			return new SetVar(element, this, null);
		else if(element.getTagName().equals("test_equal"))
			return new TestEqual(element, this);
		
		throw new DocumentException("Unknown element \"" + element.getTagName() +"\" in node_block \"" + this.nodeName_ + "\"");
	}

	public DeviceIdentifier getDeviceIdentifier(IpinfraDataStore dataStore) throws voss.configurator.document.table.NotFoundRecordException {
		
		// Unlike getNode, this uses a direct table get, so a missing record surfaces as
		// NotFoundRecordException.
		Node node = dataStore.getTable(Node.class).get(new StringIdentifier(nodeName_));
		
		return node.getDeviceIdentifier();
	}

	public String getOperationType() {
		return operationType_;
	}
	
	public CheckResult checkSyntax(CheckContext context, VariableTypeDictionary parentVariableTypeDictionary) {
		
		// A new dictionary scoped to node_block, chained to the parent's, is shared by all the
		// children, so variable types recorded by one child are visible to the children checked
		// after it.
		VariableTypeDictionary variableTypeDictionary = new VariableTypeDictionary(VariableScope.node_block, parentVariableTypeDictionary);
		
		for(Iterator i=commandSequences_.iterator(); i.hasNext(); ) {
			Object each = i.next();
			
			// Children that are not SyntaxCheckable are skipped, not treated as errors.
			if(each instanceof SyntaxCheckable) {
				CheckResult checkResult = ((SyntaxCheckable)each).checkSyntax(context, variableTypeDictionary);
				if(!checkResult.isSuccess()) return checkResult;
			} 
		}

		return new CheckResult();
	}

	public CheckResult checkCommandOrder(IpinfraDataStore dataStore) {
			
		for(Iterator i=getLayerBlocks().iterator(); i.hasNext(); ) {
			LayerBlock layer = (LayerBlock)i.next();
			CheckResult checkResult;
			try {
				// Each layer block is resolved through the data store before its order is checked.
				// A resolution failure is reported as a 500 result that carries the exception,
				// instead of being thrown.
				checkResult = ((ResolvedLayerBlock)dataStore.getResolved(layer)).checkCommandOrder();
			} catch (DocumentException e) {
				return new CheckResult("layer_blockの解決失敗(" + e.getMessage() + ")", e, 500);
			}
			if(!checkResult.isSuccess()) return checkResult;
		}
		
		return new CheckResult();	
	}

	public CheckResult checkLimitation(IpinfraDataStore dataStore) {

		// The checks run in this order: attributes first, with a failed result wrapped to add the
		// node name, then the node confirm definition, then the limitation of each HttpAccess in
		// the flattened command list.
		CheckResult result = checkAttribute(dataStore);
		if(!result.isSuccess())
			return new CheckResult(result,"属性チェック失敗 node:" + nodeName_);

		try {
			checkNodeConfirmDefinition(dataStore);
			
			for(Iterator i=getCommands().iterator(); i.hasNext(); ) {
				Object commandObject = i.next();
				if(commandObject instanceof HttpAccess) {
					((HttpAccess)commandObject).checkLimitation(dataStore);
				} 
			}
		} catch (DocumentException e) {
			return new CheckResult(e.getMessage(), 500);
		}
		
		return new CheckResult();
	}

	private CheckResult checkAttribute(IpinfraDataStore dataStore) {

	// check config order ----------------

		CheckResult result = AttributeLimitation.isValid(dataStore, "config_order", configOrder_);
		if(!result.isSuccess()) return result;
		
	// check operation type --------------
		
		result = AttributeLimitation.isValid(dataStore, "operation_type", operationType_);
		if(!result.isSuccess()) return result;
		
	// check port type -------------------
		
		result = AttributeLimitation.isValid(dataStore, "port_type", portType_);
		if(!result.isSuccess() ) return result;
		

//  all validated  --------------------
		
		return new CheckResult();
	}
	
	private void checkNodeConfirmDefinition(IpinfraDataStore dataStore) throws DocumentException {
		
		// Throws unless exactly one Node record matches this block's node name.
		Node node = getNode(dataStore);
		
		// result unused; throws if no node_confirm definition matches
		NodeConfirm.getNodeConfirm(dataStore, node.getDeviceIdentifier());
		
		// As with the node_confirm lookup above, the returned data is not kept; only a thrown
		// DocumentException affects the check.
		node.getTelnetData(dataStore, null);

	}

	public CheckResult checkDummyCheck(IpinfraDataStore dataStore) {
		if(!dummyCheck_) return new CheckResult();
			
		for(Iterator i=getLayerBlocks().iterator(); i.hasNext(); ) {
			LayerBlock layer = (LayerBlock)i.next();
			CheckResult checkResult;
			try {
				checkResult = ((ResolvedLayerBlock)dataStore.getResolved(layer)).checkDummyCheck();
			} catch (DocumentException e) {
				return new CheckResult("layer_blockの解決失敗(" + e.getMessage() + ")", e, 500);
			}
			if(!checkResult.isSuccess()) return checkResult;
		}

		return new CheckResult();	
	}

	public NodeGroup getNodeGroup() {
		return nodeGroup_;
	}
	
	public boolean containsLayerGroup(LayerGroup layerGroup) {
		for(CommandSequence command : commandSequences_) {
			if(command instanceof LayerGroup) {
				if(((LayerGroup) command).equals(layerGroup))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Rebuilds the list, dropping each layer block that belongs to target and re-inserting
	 * target's layer blocks right after every LayerGroup entry whose group number equals target's.
	 * All other entries keep their relative order. For example, given [G1, B1, X, B2] with B1 and
	 * B2 in G1, and G1.getLayerBlocks() returning [B2, B1], the result is [G1, B2, B1, X]. Backup
	 * commands already inserted stay in the layer blocks that hold them.
	 */
	public void sortLayerBlocks(LayerGroup target) {
		
		List<CommandSequence> tmp = new ArrayList<CommandSequence>();
		
		for(CommandSequence command : commandSequences_) {
			if(command instanceof LayerBlock) {
				if(((LayerBlock) command).isGroupOf(target)) {
					
				} else {
					tmp.add(command);
				}
			} else if(command instanceof LayerGroup) {
				tmp.add(command);
				LayerGroup targetLayerGroup = (LayerGroup) command;
				if(targetLayerGroup.getGroupNumber() == target.getGroupNumber()) {
					tmp.addAll(target.getLayerBlocks());
				}
			} else {
				tmp.add(command);
			}
		}
		
		commandSequences_ = tmp;
	}

	/**
	 * Groups are compared by group number, not by identity. The argument is dereferenced only when
	 * this block has a group.
	 */
	public boolean isGroupOf(NodeGroup nodeGroup){
		if(nodeGroup_ == null)
			return false;
		
		if(nodeGroup_.getGroupNumber() == nodeGroup.getGroupNumber())
			return true;
		else
			return false;
	}
	
	public boolean isGroupMember() {
		if(nodeGroup_ != null)
			return true;
		else
			return false;
	}
	
	/**
	 * @return the rootSwitch_
	 */
	public boolean isRootSwitch() {
		return rootSwitch_;
	}
	
	public void setRootSwitch(boolean flag) {
		rootSwitch_ = flag;
	}

	
	public void initialize() {
		// Only direct children that are Stateful are initialized; the list is taken fresh from
		// getChildStatefuls on each call.
		for(Stateful each : getChildStatefuls()) {
			each.initialize();
		}
	}
	
	public List<Stateful> getChildStatefuls() {
		List<Stateful> result = new ArrayList<Stateful>();
		
		for(CommandSequence each : commandSequences_) {
			if(each instanceof Stateful) {
				result.add((Stateful)each);
			}
		}
		
		return result;
	}

	public boolean isNodeConfirmEnable() {
		return nodeConfirmEnable_;
	}
}
