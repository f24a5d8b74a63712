/*
 * Builds a runnable script from an XML document whose root holds start_date, title and
 * operation_type plus optional id and primary_key attributes. Each direct child element becomes a
 * root block: node blocks, node groups, lock and unlock, http, set_var, and at most one error
 * block. The constructor also keeps the DOM in step with the fields: it writes the id attribute
 * back and adds a status element when there is none. checkLoad runs a chain of static and
 * authorization checks that stops at the first failure, and check adds live node confirmation
 * before stamping check_time. Commands are produced by flattening the root block list, which
 * remakeRootBlockList can rebuild after group edits.
 */
package voss.configurator.document;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.document.authorization.NodeConnectionSubject;
import voss.configurator.document.telnet.TemporaryTelnetPromptFactory;
import voss.configurator.rdb.SessionManager;
import voss.configurator.ui.lib.DialogResult;
import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.lib.YesNoDialog;
import voss.configurator.util.Sequence;

public class Script extends IpinfraDocument implements CommandSequence
{
	private static final long serialVersionUID = 1L;
	
	private static final Log log_ = LogFactory.getLog(IpinfraDocument.class);

	public static final String ROOT_TAG_NAME = "script";
	
	private static final String START_DATE_FORMAT  = "yyyy/MM/dd HH:mm:ss";
	/**
	 * Fallback pattern, tried only when the full pattern fails, so a value with minutes but no
	 * seconds is still accepted.
	 */
	private static final String START_DATE_FORMAT_RETRY  = "yyyy/MM/dd HH:mm";
	private static final String CHECK_DATE_FORMAT  = "yyyy/MM/dd HH:mm:ss";
	
	private Date startDate_;
	private final String title_;
	private final String operationType_;
	private String primaryKey_;
	private String explain_;
	private String status_;
	private String userName_;
	private String checkTime_;
	
	/**
	 * Every NodeBlock in the script, whether top level or inside a node_group; the per-node checks
	 * iterate this list.
	 */
	private final List<NodeBlock> nodeBlockList_  = new ArrayList<NodeBlock>();
	/**
	 * Top-level execution order; the member blocks of a node_group appear here too, right after
	 * the group entry. Not final because remakeRootBlockList(NodeGroup) replaces it.
	 */
	private List<RootBlock> rootBlockList_  = new ArrayList<RootBlock>();
	
	private ErrorBlock errorBlock_;
	
	/**
	 * Per-instance counters exposed by the getters below; nothing in this class advances them.
	 */
	private final Sequence nodeBlockSequence_  = new Sequence();
	private final Sequence layerBlockSequence_ = new Sequence();

	/**
	 * A fresh SimpleDateFormat is built on each call because that class is not thread-safe. If
	 * both patterns fail, the message comes from the first, full-pattern failure.
	 */
	private static Date parseStartDate(String src) throws DocumentException {
		Date result = null;
		try {	
			result = new SimpleDateFormat(START_DATE_FORMAT).parse(src);
		}
		catch (ParseException e) {
			try {
				result = new SimpleDateFormat(START_DATE_FORMAT_RETRY).parse(src);
			} catch (ParseException e1) {
				throw new DocumentException("start_date("+e.getMessage()+")");
			}
		}
		return result;		
	}
	
	/**
	 * Steps run in a fixed order: the id attribute is written back first, then start_date is
	 * parsed. Any DocumentException from a getMustAttribute or parse call aborts construction.
	 * primary_key uses plain getAttribute, so an absent attribute yields an empty string rather
	 * than an error.
	 */
	public Script(Document document, String id) throws DocumentException {
		super(document, new StringIdentifier(id));
		updateID();
		startDate_ = parseStartDate(getStartDate(document));
		
		final Element element = document.getDocumentElement();
		title_ = DocumentUtil.getMustAttribute(element, "title");
		operationType_ = DocumentUtil.getMustAttribute(element, "operation_type");
		primaryKey_ = element.getAttribute("primary_key");

		setExplain(document);

		setStatus(document);
		
		setRootBlockList(document);
		
		setCheckTime(document);
		
		setUserName(document);
	}
	
	/**
	 * The id comes from the root "id" attribute, or from the store's ScriptIDSequence when that
	 * lookup throws. Group definitions are then validated against the same store.
	 */
	public Script(Document document, IpinfraDataStore ds) throws DocumentException {
		this(document, getID(ds, document));
		checkGroupDefinition(ds);
	}
	
	/**
	 * Rebuilt on each call, so it always reflects the current rootBlockList_, including after
	 * remakeRootBlockList.
	 */
	public List<Command> getCommands() {
		return (new CollectionCommandSequence(rootBlockList_)).getCommands();
	}
	
	public boolean hasPopupComment() {
		for (Command command : getCommands()) {
			if (command instanceof PopupComment) return true;
		}
		return false;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers affect later checks.
	 */
	public List<NodeBlock> getNodeBlocks() {
		return nodeBlockList_;
	}
	public List<RootBlock> getRootBlocks() {
		return rootBlockList_;
	}
	
	private void setCheckTime(Document document) {
		NodeList list = document_.getElementsByTagName("check_time");
		if (list.getLength() == 1){
			Element elementCheckTime = (Element) list.item(0);
			checkTime_ = DocumentUtil.getNormalizeBody(elementCheckTime);
		}
	}
	
	/**
	 * Only direct element children of the root are read, and unrecognised tag names are skipped
	 * silently. The error block is kept apart and never enters rootBlockList_; a second one
	 * throws.
	 */
	private void setRootBlockList(Document document) throws DocumentException {
		NodeList list = document.getDocumentElement().getChildNodes();
		for (int i = 0; i < list.getLength(); ++i) {
			final org.w3c.dom.Node node = list.item(i);
			if (node instanceof Element) {
				if (node.getNodeName().equals("node_block")) {
					final NodeBlock nodeBlock = new NodeBlock(this, (Element)list.item(i));
					nodeBlockList_.add(nodeBlock);
					rootBlockList_.add(nodeBlock);

				}else if (node.getNodeName().equals("lock")){
					rootBlockList_.add(new LockNode(DocumentUtil.getMustAttribute((Element) node, "node")));

				}else if (node.getNodeName().equals("unlock")){
					rootBlockList_.add(new UnlockNode(DocumentUtil.getMustAttribute((Element) node, "node")));
					
				}else if (node.getNodeName().equals("node_group")){
					// The group entry goes in first and its member blocks follow, so members run
					// after the group entry and are also seen by the per-node checks.
					final NodeGroup nodeGroup = new NodeGroup(this, (Element) node);
					rootBlockList_.add(nodeGroup);
					for (NodeBlock nodeBlock : nodeGroup.getNodeBlocks()){
						nodeBlockList_.add(nodeBlock);
						rootBlockList_.add(nodeBlock);
					}
				}else if (node.getNodeName().equals("http")){
					rootBlockList_.add(new HttpAccess((Element) node));
					
				}else if (node.getNodeName().equals("set_var")){
					rootBlockList_.add(new SetVar((Element) node, null, null));
					
				}else if (node.getNodeName().equals("error_block")){
					if (errorBlock_ != null) throw new DocumentException("<error_block> はひとつしか定義できません。");
					errorBlock_ = new ErrorBlock((Element) node);
				}
			}//end if node is element
		}//end for each root script childs

	}
	
	/**
	 * Checks run in this order, and the first failure is returned as is. Later steps can therefore
	 * assume earlier ones passed; for example, the telnet-prohibited dialog is only shown to a
	 * user already authorised for every node.
	 */
	public CheckResult checkLoad(final CheckContext context, boolean doPopupCheck) {
		CheckResult result = checkLimitation(context);
		if (!result.isSuccess()) return result;
		
		result = checkSyntax(context);
		if (!result.isSuccess()) return result;
		
		result = checkCommandOrder(context);
		if (!result.isSuccess()) return result;
		
		result = checkCommandAuthorization(context);
		if (!result.isSuccess()) return result;

		result = checkNodeAuthorization(context);
		if (!result.isSuccess()) return result;
		
		result = checkDummyCheck(context);
		if (! result.isSuccess()) return result;

		result = checkNodeProhibited(context, doPopupCheck);
		if (! result.isSuccess()) return result; 
		
		return (new CheckResult()).success("チェック成功");
	}
	
	/**
	 * Adds live node confirmation after the load checks. check_time is updated in both the field
	 * and the DOM only when everything succeeds.
	 */
	public CheckResult check(final CheckContext context, boolean doPopupCheck) {
		
		CheckResult result = checkLoad(context, doPopupCheck);
		if (!result.isSuccess()) return result;
		
		result = checkNode(context);
		if (result.isSuccess()) {
			updateCheckTime();
			return (new CheckResult()).success("チェック成功");
		}
		return result;
	}
	
	private CheckResult checkDummyCheck(CheckContext context) {
		for (NodeBlock nodeBlock : nodeBlockList_) {
			CheckResult result = nodeBlock.checkDummyCheck(context.getDataStore());
			if (! result.isSuccess()) {
				return new CheckResult(result, "ダミーチェック失敗");
			}
		}
		return new CheckResult();
	}
	
	/**
	 * One VariableTypeDictionary is shared across all root blocks in list order and then the error
	 * block. Types recorded by an earlier block are therefore visible to later ones, so block
	 * order matters here.
	 */
	private CheckResult checkSyntax(CheckContext context) {
		VariableTypeDictionary variableTypeDictionary = new VariableTypeDictionary();
		for (Object each : rootBlockList_) {
			if (each instanceof SyntaxCheckable) {
				CheckResult result = ((SyntaxCheckable)each).checkSyntax(context, variableTypeDictionary);
				if (! result.isSuccess()) {
					return new CheckResult(result, "構文チェック失敗");
				}
			}
		}
		if (hasErrorBlock()) {
			CheckResult result = errorBlock_.checkSyntax(context, variableTypeDictionary);
			if (! result.isSuccess()) {
				return new CheckResult(result, "構文チェック失敗");
			}
		}
		
		return new CheckResult();
	}

	private CheckResult checkCommandOrder(CheckContext context) {
		for (NodeBlock nodeBlock : nodeBlockList_) {
			CheckResult result = nodeBlock.checkCommandOrder(context.getDataStore());
			if (! result.isSuccess()) {
				return new CheckResult(result, "コマンド順序チェック失敗");
			}
		}
		return new CheckResult();			
	}
	
	/**
	 * HTTP limits are checked before node limits. A DocumentException from an http block is mapped
	 * to result code 500.
	 */
	private CheckResult checkLimitation(final CheckContext context) {
		for (RootBlock rootBlock : rootBlockList_) {
			if (rootBlock instanceof HttpAccess) {
				try {
					((HttpAccess)rootBlock).checkLimitation(context.getDataStore());
				}
				catch (DocumentException e) {
					CheckResult result = new CheckResult(e.getMessage(), 500);
					return new CheckResult(result, "制約チェック失敗");
				}
			}
		}
		for (NodeBlock nodeBlock : nodeBlockList_) {
			CheckResult result = nodeBlock.checkLimitation(context.getDataStore());
			
			if (! result.isSuccess()) {
				return new CheckResult(result, "制約チェック失敗");
			}
		}
		return new CheckResult();			
	}
	
	/**
	 * Only ScriptCommand instances inside node blocks are checked against the user. The first
	 * disallowed one fails with code 500 and its command text.
	 */
	private CheckResult checkCommandAuthorization(final CheckContext context) {
		for (NodeBlock nodeBlock : nodeBlockList_) {
			List<Command> commandList = nodeBlock.getCommands();
			for (Command command:commandList){
				if (command instanceof ScriptCommand) {
					ScriptCommand scriptCommand = (ScriptCommand) command;
					if (!context.getUser().isAllowed(scriptCommand)) {
						return new CheckResult ("実行権限の無いコマンドです。(" + scriptCommand.getCommand() + ")", 500);
					}
				}
			}
		}
		return new CheckResult();
	}

	private CheckResult checkNodeAuthorization(final CheckContext context) {
		try {
			// getNodeSet removes duplicate nodes, so each node is authorised once even when
			// several blocks target it.
			for (final Node node : getNodeSet(context.getDataStore())) {
				if (! context.getUser().isAllowed(new NodeConnectionSubject(node.getName()))) {
					return new CheckResult ("装置に対する接続権限がありません。(" + node.getName() + ")", 500);
				}
			}
		}
		catch (DocumentException e) {
			return new CheckResult(e.getMessage(), e, 500);
		}
		return new CheckResult();			
	}
	
	
	/**
	 * Contacts each node that needs confirmation through the NodeConfirm chosen for its device
	 * identifier, passing the node profile, telnet data, user and task id. It stops at the first
	 * unsuccessful result.
	 */
	public CheckResult checkNode(CheckContext context) {
		CheckResult result = new CheckResult();
		try {
			for (Node node : getMustConfirmNodeSet(context.getDataStore())) {
				try {
					NodeConfirm nodeConfirm = NodeConfirm.getNodeConfirm(context.getDataStore(), node.getDeviceIdentifier());
					result = nodeConfirm.confirm(node, node.getNodeProfile(context.getDataStore(), context.getUser()), node.getTelnetData(context.getDataStore(), context.getUser()), context.getUser(), getTaskID(), TemporaryTelnetPromptFactory.getInstance());
				}
				catch (IOException e) {
					log_.debug("confirm 失敗", e);
					// An IOException whose message equals the lock-failed prompt maps to 201, the
					// session-limit prompt maps to 202, and any other message maps to 500.
					int errorType = 500;
					if (e.getMessage() != null && e.getMessage().equals(TelnetPromptMessage.getLockFailedMessage()))
						errorType = 201;
					else if (e.getMessage() != null && e.getMessage().equals(TelnetPromptMessage.getNodeSessionMaxMessage()))
						errorType = 202;
					return new CheckResult ("ノードとの通信エラー(node_name:" + node.getName() + "(" + e.getMessage() + "))", e, errorType);
				}
				if (! result.isSuccess())
				{
					return result;
				}
			}
		}
		catch (DocumentException e) {
			return new CheckResult (e.getMessage(), e, 500);
		}
		return new CheckResult();			
	}
	
	/**
	 * Setting the system property disregardDb to "true" (any case) skips the database entirely.
	 * Otherwise a session is opened and closed in finally on every path, including the rethrown
	 * RemoteException.
	 */
	private CheckResult checkNodeProhibited(CheckContext context, boolean doPopupCheck) {
		if ("true".equalsIgnoreCase(System.getProperty("disregardDb"))) {
			return new CheckResult();
		}
		
		Session session = SessionManager.getInstance().getSession();
		try {
			for (Node node : getNodeSet(context.getDataStore())) {
				if (node.isProhibited(session)) {
					DialogService dialogService = context.getDialogService();
					// Only the first prohibited node is handled. If the popup is allowed and the
					// user answers yes, success is returned without examining the remaining nodes.
					// Any other answer, or having no popup, fails with code 101.
					if (doPopupCheck && dialogService != null) {
						DialogResult result = dialogService.showDialog(new YesNoDialog("確認", "telnet禁止ですが、ロードしてもいいですか？"));
						if (result.getClickedButton().equals("はい")) {
							return new CheckResult();
						}
					} 
					return new CheckResult("telnet禁止ノードです(" + node.getName() + ")", 101);
				}
			}
			return new CheckResult();
		}
		catch (DocumentException e) {
			return new CheckResult ("telnet禁止チェック失敗(" + e.getMessage() + ")", e, 500);
		} catch (RemoteException e) {
			LogFactory.getLog(Script.class).warn("", e);
			throw new RuntimeException(e);
		}
		finally {
			session.close();
		}
	}
	
	/**
	 * Same value that updateID writes into the root id attribute.
	 */
	public String getTaskID() {
		return getIdentifier().toString();
	}
	
	/**
	 * Duplicate nodes are removed according to Node's equals and hashCode.
	 */
	private Set<Node> getNodeSet(IpinfraDataStore dataStore) throws DocumentException {
		Set<Node> result = new HashSet<Node>();
		for (NodeBlock nodeBlock : nodeBlockList_) {
			result.add(nodeBlock.getNode(dataStore));
		}
		return result;
	}
	
	private Set<Node> getMustConfirmNodeSet(IpinfraDataStore dataStore) throws DocumentException {
		Set<Node> result = new HashSet<Node>();
		for (NodeBlock nodeBlock : nodeBlockList_) {
			if (nodeBlock.isNodeConfirmEnable()){
				result.add(nodeBlock.getNode(dataStore));
			}
		}
		return result;
	}
	
	/**
	 * With no status element, one holding STATUS_NOTSTART is appended to the root. Otherwise the
	 * first status element's body is used.
	 */
	private void setStatus(Document document) {
		NodeList list = document.getElementsByTagName("status");
		if (list.getLength() == 0) {
			Element elementStatus = document.createElement("status");
			Text data = document.createTextNode(STATUS_NOTSTART);
			elementStatus.appendChild(data);
			document.getDocumentElement().appendChild(elementStatus);
			status_ = STATUS_NOTSTART;
		} else {
			Element elementStatus = (Element) list.item(0);
			status_ = DocumentUtil.getNormalizeBody(elementStatus);
		}
	}
	
	/**
	 * Optional: when several explain elements exist the first wins, and with none explain_ stays
	 * null.
	 */
	private void setExplain(Document document) {
		NodeList list = document.getElementsByTagName("explain");
		if (list.getLength() >= 1) {
			Element elementExplain = (Element) list.item(0);
			explain_ = DocumentUtil.getNormalizeBody(elementExplain);
		}
	}
	
	private static String getStartDate(Document document) throws DocumentException {
		return DocumentUtil.getMustAttribute(document.getDocumentElement(), "start_date");
	}
	
	/**
	 * A missing id is replaced by the next value from the datastore sequence, so each call without
	 * an id consumes a new number.
	 */
	private static String getID(IpinfraDataStore ds, Document document) throws DocumentException {
		try {
			return DocumentUtil.getMustAttribute(document.getDocumentElement(), "id");
		} 
		catch (DocumentException e) {
			return Long.toString(ScriptIDSequence.nextID(ds));
		}
	}
	
	public String getTitle() {
		return title_;
	}
	
	public String getExplain() {
		return explain_;
	}
	
	public String getOperationType() {
		return operationType_;
	}
	
	/**
	 * Always formats with seconds, so a date parsed with the minute-only pattern comes back with
	 * ":00" seconds.
	 */
	public String getStartDateString() {
		return (new SimpleDateFormat(START_DATE_FORMAT)).format(startDate_);
	}
	
	public Date getStartDate(){
		return startDate_;
	}
	
	public String getStatus() {
		return status_;
	}	
	
	public static final String STATUS_NOTSTART = "notstart";
	public static final String STATUS_RUNNING =  "running";
	public static final String STATUS_FINISHED =  "finished";
	public static final String STATUS_ABNORMAL =  "abnormal";

	
	
	
	
	
	/**
	 * Keeps the field and the DOM status element in step.
	 */
	public void setStatus(String status) {
		status_ = status;
		DocumentUtil.setTextElement(document_, document_.getDocumentElement(), "status", status);
	}
	
	public void updateCheckTime(){
		final SimpleDateFormat formatter = new SimpleDateFormat(CHECK_DATE_FORMAT);
		Date now = new Date();
		
		checkTime_ = formatter.format(now);
		updateCheckTimeDocument();
	}
	
	private void updateCheckTimeDocument() {
		DocumentUtil.setTextElement(document_, document_.getDocumentElement(), "check_time", checkTime_);
	}
	
	private void updateID() {
		document_.getDocumentElement().setAttribute("id", super.getIdentifier().toString());
	}
	
	public String getCheckTime() {
		return checkTime_;
	}
	
	/**
	 * null and any value other than the four constants both map to the unknown label.
	 */
	public String getStatusJapanese() {
		if (status_ == null) return "不明";
		if (status_.equals(STATUS_NOTSTART)) return "未実行";
		if (status_.equals(STATUS_RUNNING)) return "実行中";
		if (status_.equals(STATUS_FINISHED)) return "完了";
		if (status_.equals(STATUS_ABNORMAL)) return "異常終了";
		return "不明";
	}
		
	public String getUserName() {
		return userName_;
	}

	public void setUserName(String userName) {
		userName_ = userName;
		DocumentUtil.setTextElement(document_, document_.getDocumentElement(), "user_name", userName);
	}
	/**
	 * Reads the first user_name element, if any; the public overload above is the one that writes
	 * it.
	 */
	private void setUserName(Document document) {
		NodeList list = document_.getElementsByTagName("user_name");
		if (list.getLength() > 0){
			Element userElement = (Element) list.item(0);
			userName_ = DocumentUtil.getNormalizeBody(userElement);
		}
	}
	
	/**
	 * Without the popup, a telnet-prohibited node always fails with code 101.
	 */
	public CheckResult checkLoad(final CheckContext context) {
		return checkLoad(context, false);
	}

	/**
	 * Only reorders layer blocks inside each NodeBlock; the root list itself is left as it is.
	 */
	public void remakeRootBlockList(LayerGroup group) {
		for(RootBlock rootBlock : rootBlockList_) {
			if(rootBlock instanceof NodeBlock) 
				((NodeBlock)rootBlock).sortLayerBlocks(group);
		}
	}

	/**
	 * Node blocks that isGroupOf reports as members of the group are dropped from their old
	 * positions. The group's current blocks are then inserted right after the NodeGroup entry with
	 * the same group number. For example, [G, a, b, X] with G now holding b and a becomes [G, b,
	 * a, X]. nodeBlockList_ is not touched.
	 */
	public void remakeRootBlockList(NodeGroup group) {
		List<RootBlock> tmp=new ArrayList<RootBlock>();
		for(RootBlock rootBlock : rootBlockList_) {
			if(rootBlock instanceof NodeBlock) {
				if(!((NodeBlock)rootBlock).isGroupOf(group))
					tmp.add(rootBlock);
			}
			else if(rootBlock instanceof NodeGroup) {
				tmp.add(rootBlock);
				if(((NodeGroup)rootBlock).getGroupNumber()==group.getGroupNumber())
					tmp.addAll(((NodeGroup)rootBlock).getNodeBlocks());
			}
			else
				tmp.add(rootBlock);
		}
		rootBlockList_=tmp;
	}
	
	/**
	 * Walks the flattened commands, so every NodeGroup and LayerGroup reached that way is
	 * validated. A failure propagates out of the datastore constructor.
	 */
	private void checkGroupDefinition(IpinfraDataStore ds) throws DocumentException {
		List<Command> commands = getCommands();
		for (Command command : commands) {
			if (command instanceof NodeGroup) {
				((NodeGroup)command).checkDefinition(ds);
			}
			if (command instanceof LayerGroup) {
				((LayerGroup)command).checkDefinition(ds);
			}
		}
		
	}

	@Override
	public String getPrimaryKey() {
		return primaryKey_;
	}

	public Sequence getNodeBlockSequence() { return nodeBlockSequence_;}
	public Sequence getLayerBlockSequence() { return layerBlockSequence_;}
	
	/**
	 * Initialises root blocks in execution order; the error block is not included.
	 */
	public void initialize(){
		for(RootBlock each:rootBlockList_){
			each.initialize();
		}
	}
	
	public boolean hasErrorBlock() {
		if (errorBlock_ != null) return true;
		else return false;
	}
	
	public ErrorBlock getErrorBlock() {
		return errorBlock_;
	}
}
