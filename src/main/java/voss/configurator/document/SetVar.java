/*
 * Represents one set_var command, which assigns a variable either a literal value or the result of
 * a named definition called with arguments. The constructor checks the attributes and records the
 * enclosing node and layer blocks, which may be null; they decide labels, locations and which
 * checks apply. checkSyntax resolves the matching SetVarDefinition for the node block's device,
 * registers the variable's type and verifies the arguments. perform hands the command to the
 * context. Exactly one of value and method_name is set, and isSpecifiedValue tells which.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.document.table.AmbiguousException;
import voss.configurator.document.table.NotFoundRecordException;

/**
 * SetVar
 * 
 *  
 */
public class SetVar extends VisibleCommand implements CommandBlock, RootBlock,
		SyntaxCheckable {
	
	/**
	* ログ
	*/
	private final static Log log_ = LogFactory.getLog(SetVar.class);
	private final String variableName_;
	private final String methodName_;
	private final String specifiedValue_;
	private final VariableScope scope_;
	private final NodeBlock nodeBlock_;
	private final LayerBlock layerBlock_;
	private final VariableArguments arguments_ = new VariableArguments();
	private final String defaultValue_;
	
	/**
	* シリアルバージョンUID
	*/
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタです。
	 * 
	 * @param e
	 *                該当するDOMノード
	 * @param nodeBlock
	 *                指定されていなければnull、nullの場合これはscript配下にあることを示します
	 * @param layerBlock
	 *                指定されていなければnull
	 * @throws DocumentException
	 *                 不正な形式の場合
	 *  
	 */
	public SetVar(Element e, NodeBlock nodeBlock, LayerBlock layerBlock)
			throws DocumentException {
		nodeBlock_ = nodeBlock;
		layerBlock_ = layerBlock;
		variableName_ = DocumentUtil.getMustAttribute(e, "var_name");
		// The whole name must match, so only exactly "datetime" or "username" is rejected; names
		// such as "datetime2" pass.
		if(variableName_.matches("datetime|username")){
			throw new DocumentException("Illegal var_name: '"+variableName_+"'");
		}
		methodName_ = e.getAttribute("method_name").trim();
		specifiedValue_ = e.getAttribute("value").trim();
		// Both attributes are trimmed, so whitespace-only counts as absent. Outside a node block
		// the message asks only for value, because checkSyntax rejects method_name there.
		if(methodName_.length() == 0 &&  specifiedValue_.length() == 0){
			if(nodeBlock_ == null){
				throw new DocumentException("set_var に value 属性が指定されていません。\n[" + variableName_ +"] @ " + getLocation()); 
			}
			throw new DocumentException("set_var に method_name または value 属性が指定されていません。\n[" + variableName_ +"] @ " + getLocation());
		}
		// From here on, exactly one of methodName_ and specifiedValue_ is non-empty.
		if(methodName_.length() != 0 &&  specifiedValue_.length() != 0){
			throw new DocumentException("set_var の method_name 属性と value 属性は同時に指定できません。\n[" + variableName_ +"] @ " + getLocation());
		}
		String scopeString = e.getAttribute("scope").trim();
		// A missing or blank scope defaults to layer_block.
		if(scopeString.length() == 0){
			scope_ = VariableScope.layer_block;
		}else{
			try{
				// valueOf needs the exact enum constant name, so a value such as "Script" is
				// rejected.
				scope_ = VariableScope.valueOf(scopeString);
			}catch(IllegalArgumentException iae){
				throw new DocumentException("Invalid scope attribute: '"+scopeString+"' (set_var)");
			}
		}
		// Not trimmed, so a whitespace-only default_value still counts as present in
		// hasDefaultValue.
		defaultValue_ = e.getAttribute("default_value");
		// getElementsByTagName searches all descendants, not only direct children. Each argument's
		// text content is trimmed and stored under its required name attribute.
		initializeArguments(e.getElementsByTagName("argument"));
	}

	private void initializeArguments(NodeList argumentNodeList)
			throws DocumentException {
		for (int index = 0; index < argumentNodeList.getLength(); index++) {
			Element element = (Element) argumentNodeList.item(index);
			arguments_.put(DocumentUtil.getMustAttribute(element, "name"),
					element.getTextContent().trim());
		}
	}

	public String getVariableName() {
		return variableName_;
	}

	public String getMethodName() {
		return methodName_;
	}

	public VariableScope getScope() {
		return scope_;
	}

	public Map<String, String> getArguments(VariableDictionary variableDictionary)
			throws UndefinedVariableException {
		return arguments_.expand(variableDictionary);
	}

	@Override
	public boolean isContinual() {
		return false;
	}

	@Override
	public void perform(CommandContext context) throws CommandContextException {
		context.doSetVar(this);
	}

	/**
	 * Example: var x with value 10 outside a layer block gives "set_var (x=10)". Var x with method
	 * m and arguments a=1 and b=2 gives "set_var (x=m(a:1 ,b:2))", with the label switching to the
	 * Japanese one inside a layer block.
	 */
	public String getLineText() {
		String name = null;
		if(layerBlock_ == null){
			name = "set_var";
		}else{
			name = "変数代入";
		}
		if(isSpecifiedValue()){
			return name + " (" + variableName_ + "=" + specifiedValue_ + ")";
		}
		return name + " (" + variableName_ + "=" + methodName_ + "("
				+ getArgumentsString() + "))";
	}

	@Override
	public String toString() {
		return getLineText();
	}

	private String getArgumentsString() {
		StringBuffer result = new StringBuffer();
		// Entries are joined in the map's iteration order with " ," before every entry except the
		// first.
		for (Map.Entry<String,String> each : arguments_.entrySet()) {
			if (result.length() >= 1) {
				result.append(" ,");
			}
			result.append(each.getKey() + ":" + each.getValue());
		}
		return result.toString();
	}

	/**
	 * SetVar要素に対応するSetVarDefinitionを返します。
	 * 
	 * @param dataStore
	 *                ipinfra_data
	 * @return SetVar要素に対応するSetVarDefinitionを返します。
	 * @throws NotFoundRecordException
	 *                 該当するSetVarDefinitionが見つからなかった場合。
	 * @throws AmbiguousException
	 *                 該当するSetVarDefinitionが一意に定まらない場合。
	 *  
	 */
	public SetVarDefinition getMatchedDefinition(IpinfraDataStore dataStore)
			throws NotFoundRecordException, AmbiguousException {
		// First picks the SetVarList whose device identifier best matches this node block's
		// device. AmbiguousException or NotFoundRecordException can come from that lookup. It then
		// returns the first definition whose name equals method_name. With no node block,
		// getDeviceIdentifier throws IllegalStateException instead.
		SetVarList setVarList = dataStore.getTable(SetVarList.class).getMaxMatch(getDeviceIdentifier(dataStore));
		for (SetVarDefinition each : setVarList.getTable().list()) {
			if (each.getName().equals(getMethodName())) {
				return each;
			}
		}
		throw new NotFoundRecordException("methodName : " + getMethodName());
	}

	/**
	 * 規定値を使うかどうかを返します。
	 * @return 規定値を使うなら true を返します。
	 */
	public boolean isSpecifiedValue(){
		// True exactly when method_name is empty. The constructor then guarantees a non-empty
		// value.
		if(methodName_.length() == 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 規定値を返します。
	 * @return 規定値を返します。{@link #isSpecifiedValue()} が true の場合のみです。
	 */
	public String getSpecifiedValue(){
		return specifiedValue_;
	}
	
	/**
	 * この SetVar を含む NodeBlock の機器識別子を返します。
	 * @param dataStore データストア
	 * @return 機器識別子です。
	 * @throws IllegalStateException NodeBlock 外にある場合
	 */
	public DeviceIdentifier getDeviceIdentifier(IpinfraDataStore dataStore) throws NotFoundRecordException {
		// A null node block surfaces as a NullPointerException, which is logged and turned into
		// IllegalStateException.
		try {
			return nodeBlock_.getDeviceIdentifier(dataStore);
		} catch (NullPointerException e) {
			String msg = "device cannot identify: outside node block.";
			log_.error(msg, e);
			throw new IllegalStateException(msg);
		}
	}
	
	/**
	 * save(Load)時のチェックをします
	 */
	public CheckResult checkSyntax(CheckContext checkContext,
			VariableTypeDictionary variableTypeMap) {
		IpinfraDataStore dataStore = checkContext.getDataStore();
		// This runs first, so the method branch below always has a node block and
		// getMatchedDefinition can identify a device.
		if (nodeBlock_ == null && (methodName_.length() > 0)) {
			return new  CheckResult().fail("ノードブロック外で method_name を指定することはできません。\n("
					+ variableName_ + ") @ "
					+ getLocation());
		}
		try {
			// 引数をチェックします。
			if(isSpecifiedValue()){
				// 強制指定値の場合
				variableTypeMap.registerSpecifiedValue(getVariableName(), getSpecifiedValue(), getScope(), getLocation());
			}else{
				SetVarDefinition setVarDefinition = getMatchedDefinition(dataStore);
				// The variable is registered with the definition's return type before the argument
				// checks. A later failure still leaves it registered.
				variableTypeMap.register(getVariableName(), setVarDefinition
						.getReturnType(), getScope(), getLocation());
				CommandList commandList = setVarDefinition.getValidater().getCommandList();
				// Every variable named in any command of the definition's validator must be
				// supplied as an argument name of this set_var. The first missing one fails the
				// check.
				for(int commandIndex=0;commandIndex<commandList.getLength();commandIndex++){
					for (String varName : VariableUtil.getVariableNames(commandList.get(commandIndex))) {
						if (!arguments_.containsKey(varName)) {
							return new CheckResult().fail(methodName_ + " の呼び出しに必要な引数 ["
									+ varName + "] が指定されていません。\n" + "[" + variableName_ + "]"
									+ " @ " + getLocation());
						}
					}
				}
				try {
					// Argument values may themselves reference variables, which must already be
					// registered with a type.
					arguments_.checkVariables(variableTypeMap);
				} catch (UndefinedVariableException e) {
					return new CheckResult().fail(e.getMessage() + "\n" + "[" + variableName_
							+ "]" + " @ " + getLocation());
				}
				//戻り値の型を確認する
				CheckResult result = setVarDefinition.checkReturnType(dataStore);
				if(!result.isSuccess()){
					return new CheckResult(result, "変数取得定義内でエラーを検出しました。");
				}
			}
		} catch (NotFoundRecordException e) {
			return new CheckResult().fail("SetVarDefinitionが見つかりません。(" + this
					+ ") @ " + getLocation());
		} catch (AmbiguousException e) {
			return new CheckResult().fail("SetVarDefinitionが特定できません。(" + this
					+ ")  @ " + getLocation());
		} catch (DuplicatedException e) {
			return new CheckResult().fail("変数名が重複しています。[" + getVariableName() + "]\n" + "@ "
					+ getLocation() + "\n@ " + e.getMessage());
		} catch (java.lang.IllegalArgumentException iae){
			return new CheckResult().fail("<" + getParentTagName() + "> 直下で " + getScope() + " スコープの変数を定義することはできません。\n"
					+ "[" + variableName_ + "]" + " @ " + getLocation());
		} catch (Throwable e){
			return new CheckResult().fail(e.getMessage() + " @ " + getLocation());
		}
		// node_group or layer_group 配下で、利用可能スコープの制限
		if(nodeBlock_ != null
				&& nodeBlock_.isGroupMember() && getScope() == VariableScope.script){
			return new CheckResult().fail("node_group 配下で script スコープの変数を定義することはできません。\n[" + variableName_ + "]" + " @ " + getLocation());
		}
		if(layerBlock_ != null 
				&& layerBlock_.isGroupMember() 
				&& (getScope() == VariableScope.node_block || getScope() == VariableScope.script)){
			return new CheckResult().fail("layer_group 配下で " + getScope() + " スコープの変数を定義することはできません。\n[" + variableName_ + "]" + " @ " + getLocation());
		}
		return new CheckResult();
	}

	/**
	 * The command is its own only sequence, so the returned list always holds just this instance.
	 */
	public List<CommandSequence> getCommandSequences() {
		ArrayList<CommandSequence> result = new ArrayList<CommandSequence>();
		result.add(this);
		return result;
	}

	public void initialize() {
	}

	/**
	 * 「変数代入」
	 *  
	 */
	public String getName() {
		return "変数代入";
	}

	/**
	 * この SetVar を含む NodeBlock を参照します。
	 * @return NodeBlock。script直下に指定された場合は null を返します。
	 */
	public NodeBlock getNodeBlock() {
		return nodeBlock_;
	}

	/**
	 * この SetVar を含む LayerBlock を参照します。
	 * @return LayerBlock。layer_block外の場合は null を返します。
	 */
	public LayerBlock getLayerBlock() {
		return layerBlock_;
	}

	public List<Stateful> getChildStatefuls() {
		return new ArrayList<Stateful>();
	}

	/**
	 * 
	 * @return 場所を特定する文字列を返します。
	 */
	private String getLocation() {
		// The layer block takes priority over the node block, and "script" is used only when both
		// are null; getParentTagName follows the same order.
		if(layerBlock_ != null){
			return layerBlock_.toString();
		}if(nodeBlock_ != null){
			return nodeBlock_.toString();
		}
		return "script";
	}

	private String getParentTagName() {
		if(layerBlock_ != null){
			return "layer_block";
		}if(nodeBlock_ != null){
			return "node_block";
		}
		return "script";
	}
	
	/**
	 * 変数読み取りエラーのときの既定値をかえします。
	 * @return 既定値を返します。
	 */
	public String getDefaultValue() {
		return defaultValue_;
	}
	
	/**
	 * 変数読み取りエラーのときに既定値を使うかどうか
	 * @return 使う場合には true を返します。
	 */
	public boolean hasDefaultValue(){
		// An absent default_value attribute reads as an empty string, which counts as no default.
		if(defaultValue_ == null || defaultValue_.length() == 0){
			return false;
		}
		return true;
	}

}
