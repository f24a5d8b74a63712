/*
 * Runs one named call check from a layer block and reports the result in the telnet log. The
 * constructor resolves the config identifier and looks up the matching call check definition in
 * the best-matching check list, failing at once if either is missing. check sleeps for the
 * definition's wait time, resets the telnet prompt and asks the validator to judge the response.
 * The validator's variables come from the layer block context, overlaid by the call's arguments.
 * On NG it runs the error task and, if that task set the VM's retry flag, repeats the whole check.
 */
package voss.configurator.server;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import voss.configurator.document.CallCheck;
import voss.configurator.document.CallCheckDefinition;
import voss.configurator.document.CheckList;
import voss.configurator.document.CommandContextException;
import voss.configurator.document.CommandResponseValidater;
import voss.configurator.document.CommandResponseValidaterContext;
import voss.configurator.document.ConfigIdentifier;
import voss.configurator.document.DocumentException;
import voss.configurator.document.LayerBlock;
import voss.configurator.document.UndefinedVariableException;
import voss.configurator.document.VariableDictionary;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.table.Table;
import voss.configurator.document.table.TableImpl;
import voss.configurator.interpreter.ExpandException;
import voss.configurator.interpreter.VariableExpander;

/**
 * CallCheckにより指定されたチェックを行なう。
 */
public class CallChecker {

	/**
	 * インスタンス生成
	 */
	public CallChecker(VirtualMachine vm, CallCheck check,
					VariableDictionary dictionary) throws CommandContextException {

		vm_ = vm;
		check_ = check;
		layerBlock_ = check.getLayerBlock();
		telnetLog_ = vm_.getTaskAgent().getTelnetLogAppender();

		// コマンド条件検索
		ConfigIdentifier configID;
		try {
			configID = layerBlock_.getConfigIdentifier(vm_.getDataStore());
		} catch (NotFoundRecordException e) {
			throw new CommandContextException(e);
		}

		// Resolving the definition here makes an unknown check name fail when the checker is
		// built, before any wait or telnet traffic.
		checkDefinition_ = getCheckDefinition(configID, check.getName());
		if (checkDefinition_ == null) {
			throw new CommandContextException("call_check_definitionが見つかり"
							+ "ません。(" + check.getName()+ "(" + configID + "))");
		}

		variableDictionary_ = dictionary;
	}

	/**
	 * チェックを実行する。
	 */
	public void check() throws CommandContextException {

		waitCheck();

		CommandResponseValidater validator = checkDefinition_.getValidator();
		if (! isValid(validator)) {

			String errorMsg = "チェックNG:" + check_.getName();
			telnetLog_.addCommentLog(errorMsg);

			errorMsg += "\n" + validator.getDetail();
			// The error task receives the definition and the NG line extended with the validator
			// detail; the log keeps only the short line.
			new CheckErrorTask(vm_, checkDefinition_, errorMsg).run();

			if (vm_.isRetry()) {
				// リトライなのでもう一度呼ぶ
				vm_.setRetry(false);
				// The flag is cleared before recursing, so only a new request from the error task
				// causes another round. Each round waits again, resets the prompt and re-runs the
				// validator.
				check();
			}

		} else {
			telnetLog_.addCommentLog("チェックOK:"
							+ checkDefinition_.getName());
		}
	}

	// バリデータで応答を判定する
	private boolean isValid(CommandResponseValidater validator)
					throws CommandContextException {

		// The prompt is reset on every validation, retries included.
		vm_.initializeTelnetPrompt(layerBlock_);

		try {
			return validator.isValid(new CommandResponseValidaterContext(
						vm_.getPrompt()
						, new VariableExpander(getVariables())
						, vm_
					));
		} catch (IOException e) {
			// IO例外が発生した場合
			throw new CommandContextException(
					"call_check実行中に通信エラーが発生しました。("
					+ checkDefinition_.getName() + "(" + e + "))");
		} catch (ExpandException e) {
			// コマンド中の変数が未定義
			throw new CommandContextException(
					"call_check実行中に展開エラーが発生しました。("
					+ checkDefinition_.getName() + "(" + e + "))");
		}
	}

	// レイヤーブロックの変数とarguement句の変数を結合する
	// arguement句の変数が優先される
	private Map<String,String> getVariables() throws ExpandException {
		HashMap<String,String> result = new HashMap<String,String>();
		// Layer block variables go in first so that arguments with the same name overwrite them;
		// host=a from the block and host=b from the arguments give host=b.
		result.putAll(vm_.getLayerBlockContext().getContext().getVariables());
		try {
			result.putAll(check_.getArguments(variableDictionary_));
		} catch (UndefinedVariableException e) {
			// コマンド中の変数が未定義
			throw new ExpandException(e.getMessage());
		}
		return result;
	}

	// コマンド条件取得（デバイスIDをキーにしてコマンド定義の取得）
	// テーブルをロードする
	private CallCheckDefinition getCheckDefinition(ConfigIdentifier configID
									, String name) throws CommandContextException {
		Table checkListTable;
		try {
			checkListTable = new TableImpl(
					Arrays.asList(vm_.getDataStore().get(CheckList.class)),
					CheckList.class);
		} catch (RemoteException e1) {
			// A remote data-store failure becomes an unchecked exception instead of a
			// CommandContextException.
			throw new IllegalStateException(e1);
		}

		CheckList checkList;
		try {
			checkList = (CheckList) checkListTable.getMaxMatch(configID
							.getDeviceId());
		} catch (DocumentException e) {
			throw new CommandContextException("check_listを特定する"
					+ "ことができません。(" + configID + "(" + e.getMessage() + "))");
		}

		// Returns whatever the check list holds for this config and name; the constructor handles
		// a null result.
		return checkList.getCallCheck(configID, name);
	}

	// チェックの前にウエイトを実行する
	private void waitCheck() {
		try {
			// The wait time is in seconds, so 5 gives 5000 milliseconds; zero or less skips the
			// sleep.
			long time = checkDefinition_.getWaitTime() * 1000;
			if (time > 0) {
				telnetLog_.add("コールチェックwait " + (time / 1000) + "秒");
				Thread.sleep(time);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag and goes on to the check without the rest of the wait.
			Thread.currentThread().interrupt();
		}
	}

	private final VirtualMachine vm_;
	private final CallCheck check_;
	private final CallCheckDefinition checkDefinition_;
	private final LayerBlock layerBlock_;
	private final TelnetLogAppender telnetLog_;
	private final VariableDictionary variableDictionary_;

}
