/*
 * Resolves a layer block against the data store and validates its commands. The configuration
 * identifier is resolved once at construction. Each call then looks up command syntax sets,
 * command order sets and the device check list by that identifier, and takes the type dictionary
 * from the resolved device identifier. checkSyntax walks the block's commands in order. It checks
 * each script command's syntax, recurses into nested checkable items with a new layer_block
 * variable scope, and checks call arguments against the auto-check variable names gathered so far.
 * checkCommandOrder and checkDummyCheck make separate passes over the same command list.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import voss.configurator.aaa.User;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.table.Table;
import voss.configurator.interpreter.Context;

public class ResolvedLayerBlock
	extends Resolved implements SyntaxCheckable
{
	private final LayerBlock layerBlock_;
	private final ConfigIdentifier configIdentifier_;
	
	public ResolvedLayerBlock(LayerBlock layerBlock, IpinfraDataStore dataStore)
		throws NotFoundRecordException
	{
		super(dataStore);
		layerBlock_ = layerBlock;
		// Resolved eagerly, so a block whose identifier has no record fails here with
		// NotFoundRecordException rather than during a later check.
		configIdentifier_ = layerBlock.getConfigIdentifier(dataStore);
	}
	
	public ConfigIdentifier getConfigIdentifier() { return configIdentifier_; }

	/**
	 * Returns the interface name from the first syntax set that can interpret the command. It
	 * joins the variables interfaceName1, interfaceName2 and so on with '/' until the next index
	 * is missing; for example interfaceName1="0" and interfaceName2="1" give "0/1". Returns an
	 * empty string when no set interprets the command, and also when the first set that does has
	 * no interfaceName1.
	 */
	public String getCommandInterfaceName(String command)
		throws CannotResolveException
	{
		Table syntaxSetTable = dataStore_.getTable(CommandSyntaxSet.class);
		List syntaxSetList = syntaxSetTable.getWildCardMatch(getConfigIdentifier());
		for (Iterator i = syntaxSetList.iterator() ; i.hasNext() ; ) {
			CommandSyntaxSet syntaxSet = (CommandSyntaxSet)i.next();
			Map variables = syntaxSet.interpret(command, getTypeDictionary());
			if (variables == null) continue;
			StringBuffer buf = new StringBuffer();
			for (int index = 1 ; true ; ++index) {
				String value = (String)variables.get("interfaceName" + index);
				if (value == null) break;
				if (index != 1) buf.append('/');
				buf.append(value);
			}
			return buf.toString();
		}
		return "";
	}

	/**
	 * Stops at the first failing command and returns that result; a new CheckResult is returned
	 * only when every command passes all checks that apply to it.
	 */
	public CheckResult checkSyntax(CheckContext context, VariableTypeDictionary parentVariableTypeDictionary)
	{
		User user = context.getUser();
		
		// layer_block変数スコープを作成
		VariableTypeDictionary variableTypeDictionary =
			new VariableTypeDictionary(VariableScope.layer_block, parentVariableTypeDictionary);
		
		Table syntaxSetTable = dataStore_.getTable(CommandSyntaxSet.class);
		List syntaxSetList = syntaxSetTable.getWildCardMatch(getConfigIdentifier());
		
		// Before-block auto-check names of every script command are gathered up front, so a call
		// check anywhere in the block can use them even when the matching command comes after it.
		List autoCheckVariableNames = new ArrayList();
		try {
			autoCheckVariableNames.addAll(prefetchAutoCheckVariableNames());
		}
		catch(DocumentException e) {
			return new CheckResult().fail(e.getMessage());
		}
		
		for (Iterator i = layerBlock_.getCommands().iterator() ; i.hasNext() ; ) {
			Object o = i.next();
			
			if (o instanceof ScriptCommand) {
				ScriptCommand scriptCommand = (ScriptCommand)o;
				// コマンドのsyntaxチェック
				CheckResult checkResult = checkSyntax(syntaxSetList, scriptCommand.getCommand(), user, variableTypeDictionary);
				if (!checkResult.isSuccess()) return checkResult;
				try {
					// Around-command names are appended only after this command's syntax passes,
					// so call checks later in the block see them but earlier ones do not.
					autoCheckVariableNames.addAll(getAroundCommandAutoCheckVariableNames(scriptCommand));
				}
				catch(DocumentException e) {
					return new CheckResult().fail(e.getMessage());
				}
			}
			
			// These three checks are separate ifs, so an item of more than one kind goes through
			// each matching check, in this order.
			if (o instanceof SyntaxCheckable) {
				CheckResult result = ((SyntaxCheckable)o).checkSyntax(context, variableTypeDictionary);
				if (!result.isSuccess()) return result;
			}
			
			if (o instanceof CallCheck) {
				CheckResult result = ((CallCheck)o).checkArguments(context, variableTypeDictionary, autoCheckVariableNames);
				if (!result.isSuccess()) return result;
			}
		}
		return new CheckResult();
	}
	
	private List prefetchAutoCheckVariableNames()
		throws DocumentException
	{
		List result = new ArrayList();
		for (Iterator i = layerBlock_.getCommands().iterator() ; i.hasNext() ; ) {
			Object o = i.next();
			
			if (o instanceof ScriptCommand) {
				ScriptCommand scriptCommand = (ScriptCommand)o;
				result.addAll(getBeforeBlockAutoCheckVariableNames(scriptCommand));
			}
		}
		return result;
	}
	
	/**
	 * Expands the specified variables first and expands all variables only if some remain; an
	 * undefined variable fails with the command and block in the message. The first syntax set
	 * that accepts the command gives success, while a resolution error fails at once without
	 * trying the remaining sets.
	 */
	private CheckResult checkSyntax(List syntaxSetList, String command, User user,
		VariableTypeDictionary variableTypeDictionary)
	{
		// 変数を展開
		String syntaxCommand;
		try {
			syntaxCommand = VariableUtil.expandSpecifiedVariables(command, variableTypeDictionary);
			if (VariableUtil.isContainVariable(syntaxCommand)) {
				syntaxCommand = VariableUtil.expandVariables(syntaxCommand, variableTypeDictionary);
			}
		}
		catch (UndefinedVariableException e) {
			return new CheckResult().fail("未定義の変数です [" + e.getMessage() + "] (" + command + ") @ " + layerBlock_);
		}
		
		// 文法チェック
		for (Iterator i = syntaxSetList.iterator() ; i.hasNext(); ) {
			CommandSyntaxSet syntaxSet = (CommandSyntaxSet)i.next();
			try {
				// Text that still holds variables is tested with isValidForSyntaxCommand, which
				// takes no type dictionary; fully expanded text is checked against the device's
				// types.
				if (VariableUtil.isContainVariable(syntaxCommand)) {
					//   変数が含まれる場合は、変数が含まれる文法定義でチェック
					if (!syntaxSet.isValidForSyntaxCommand(syntaxCommand)) continue;
				}
				else {
					if (!syntaxSet.isValid(syntaxCommand, getTypeDictionary())) continue;
				}
				return new CheckResult();
			}
			catch (CannotResolveException e) {
				return new CheckResult().fail(e.getMessage() + " @ " + layerBlock_, e);
			}
		}
		return new CheckResult().fail("未定義または許可されていないコマンドです("
			+ syntaxCommand + ") @ " + layerBlock_);
	}

	/**
	 * Takes the type dictionary from the resolved device identifier of this block's configuration;
	 * a failed lookup is rethrown as CannotResolveException.
	 */
	private Map getTypeDictionary()
		throws CannotResolveException
	{
		ResolvedDeviceIdentifier deviceId;
		try {
			deviceId = (ResolvedDeviceIdentifier)dataStore_.getResolved(getConfigIdentifier().getDeviceId());
		}
		catch (DocumentException e) {
			throw new CannotResolveException(e);
		}
		return deviceId.getTypeDictionary();
	}

	public CheckResult checkCommandOrder()
	{
		try {
			return checkCommandOrder(getTypeDictionary());
		}
		catch(CannotResolveException e) {
			return new CheckResult("型情報が取得できません(" + e.getMessage() + ") @ " + layerBlock_, 500);
		}
	}

	/**
	 * Every order set matching the configuration identifier must pass. The loop stops at the first
	 * failure, whose message gets the block appended and is returned with code 500. With no
	 * matching order sets, the initial new CheckResult is returned unchanged.
	 */
	private CheckResult checkCommandOrder(Map typeDictinoary)
	{
		Table commandOrderSetTable = dataStore_.getTable(CommandOrderSet.class);
		List commandOrderSetList = commandOrderSetTable.getWildCardMatch(getConfigIdentifier());
		CheckResult checkResult = new CheckResult();
		// 全ての順序定義を満たす必要がある
		for (Iterator i = commandOrderSetList.iterator() ; i.hasNext() ; ) {
			checkResult =
				((CommandOrderSet)i.next()).isValid(layerBlock_.getCommands(), typeDictinoary);
			if (!checkResult.isSuccess()) break;
		}
		
		if (!checkResult.isSuccess()) {
			return new CheckResult(checkResult.getMessage() + " @ " + layerBlock_, 500);
		}
		return checkResult;
	}

	/**
	 * Fails for the first script command that no auto-check definition matches; items of other
	 * kinds are skipped.
	 */
	public CheckResult checkDummyCheck()
	{
		for (Iterator i = layerBlock_.getCommands().iterator() ; i.hasNext() ; ) {
			Object o = i.next();
			
			if (o instanceof ScriptCommand) {
				String command = ((ScriptCommand)o).getCommand();
				CheckResult result = checkExistAutoCheck(command);
				if (!result.isSuccess()) return result;
			}
		}
		return new CheckResult();
	}
	
	private CheckResult checkExistAutoCheck(String command)
	{
		Context context;
		try {
			context = new Context(command, getTypeDictionary());
		}
		catch(CannotResolveException e) {
			return new CheckResult("型情報が取得できません(" + e.getMessage() + ") @ " + layerBlock_, 500);
		}
		
		List autoCheckList;
		try {
			autoCheckList = getAutoCheckList();
		}
		catch (DocumentException e) {
			return new CheckResult().fail(e.getMessage());
		}
		
		for (Iterator i = autoCheckList.iterator() ; i.hasNext() ; ) {
			AutoCheckDefinition check = (AutoCheckDefinition)i.next();
			// One Context serves every definition, so its index is reset to 0 before each attempt
			// and no definition starts where the previous one stopped.
			context.setIndex(0);
			if (check.isMatch(context)) return new CheckResult();
		}
		return new CheckResult().fail("コマンド(" + command
			+ ")にはcheck定義が存在しません。 @ " + layerBlock_);
	}
	
	/**
	 * Picks the check list by best match on the device id and returns its auto checks for the full
	 * configuration identifier; a failed lookup is rethrown with the block appended to the
	 * message.
	 */
	private List getAutoCheckList()
		throws DocumentException
	{
		Table checkListTable = dataStore_.getTable(CheckList.class);
		
		CheckList checkList;
		try {
			checkList = (CheckList)
				checkListTable.getMaxMatch(getConfigIdentifier().getDeviceId());
		}
		catch(DocumentException e) {
			throw new DocumentException("check_listを特定することができません。("
				+ e.getMessage() + ")" + layerBlock_);
		}
		return checkList.getAutoCheck(getConfigIdentifier());
	}

	/**
	 * Skips timings 2, 3 and 4, so only definitions with any other timing, such as 1, count.
	 * Together with the around-command filter, timing 2 is never counted and timing 1 is counted
	 * only here.
	 */
	private List getBeforeBlockAutoCheckVariableNames(ScriptCommand command)
		throws DocumentException
	{
		// 対象外とするcheckのtiming
		Set ignoreTimings = new HashSet();
		ignoreTimings.add(new Integer(2));
		ignoreTimings.add(new Integer(4));
		ignoreTimings.add(new Integer(3));
		return getAutoCheckVariableNames(command, ignoreTimings);
	}

	/**
	 * Skips timings 1 and 2, so definitions with timing 3 or 4 count here, which are the ones the
	 * before-block filter left out.
	 */
	private List getAroundCommandAutoCheckVariableNames(ScriptCommand scriptCommand)
		throws DocumentException
	{
		// 対象外とするcheckのtiming
		Set ignoreTimings = new HashSet();
		ignoreTimings.add(new Integer(2));
		ignoreTimings.add(new Integer(1));
		return getAutoCheckVariableNames(scriptCommand, ignoreTimings);
	}

	/**
	 * Collects the variable names of each auto-check definition whose timing is not ignored and
	 * which matches the command, building a new Context for each definition. The result can hold
	 * duplicates when definitions share names. Any throwable, including runtime errors, is wrapped
	 * in a DocumentException.
	 */
	private List getAutoCheckVariableNames(ScriptCommand command, Set ignoreTimings)
		throws DocumentException
	{
		List result = new ArrayList();
		try {
			Map typeDictinoary = getTypeDictionary();
			for (Iterator each = getAutoCheckList().iterator() ; each.hasNext() ; ) {
				AutoCheckDefinition autoCheckDefinition = (AutoCheckDefinition)each.next();
				if (ignoreTimings.contains(new Integer(autoCheckDefinition.getTiming()))) continue;
				if (autoCheckDefinition.isMatch(new Context(command.getCommand(), typeDictinoary))) {
					result.addAll(autoCheckDefinition.getVariableNames());
				}
			}
			return result;
		}
		catch(Throwable t) {
			throw new DocumentException("auto_check_definitionの取得失敗", t);
		}
	}
}
