/*
 * Runs the automatic checks that apply at a given timing, either to one script command or to every
 * command of a layer block. Both public check methods lead into the private three-argument check.
 * That method resolves the config identifier, resets the telnet prompt and loads the best-matching
 * check list. It keeps only definitions whose timing equals the argument and pairs each command
 * with every definition that matches it. It then sleeps for the summed wait on timings 2 and 4,
 * validates each pair against the prompt and logs OK or NG lines.
 */
package voss.configurator.server;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import voss.configurator.document.AutoCheckDefinition;
import voss.configurator.document.CheckList;
import voss.configurator.document.CommandContextException;
import voss.configurator.document.ConfigIdentifier;
import voss.configurator.document.DocumentException;
import voss.configurator.document.LayerBlock;
import voss.configurator.document.ScriptCommand;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.table.Table;
import voss.configurator.document.table.TableImpl;
import voss.configurator.interpreter.Context;
import voss.configurator.interpreter.ExpandException;

/**
 * 自動チェックを実行するクラス.
 * 指定タイミングの自動チェック定義からScriptCommandに該当する
 * チェックコマンドを選択し、対象機器のプロンプトから結果をチェックする。
 */
public class AutoChecker {

	/**
	 * @param vm
	 *            LayerBlock実行環境
	 */
	public AutoChecker(VirtualMachine vm) {
		vm_ = vm;
		telnetLog_ = vm_.getTaskAgent().getTelnetLogAppender();
	}

	/**
	 * ScriptCommandに対して自動チェックを実行する。
	 * 
	 * @throws CommandContextException
	 *             自動チェックに失敗した場合
	 */
	public void check(ScriptCommand command, int timing)
			throws CommandContextException {

		LayerBlock layerBlock = command.getLayerBlock();
		// A one-element list lets a single command take the same path as a whole layer block.
		check(layerBlock, timing, Arrays.asList(new ScriptCommand[] { command }));
	}

	/**
	 * LayerBlockのScriptCommand群に対して自動チェックを実行する。
	 * 
	 * @throws CommandContextException
	 *             自動チェックに失敗した場合
	 */
	public void check(LayerBlock layerBlock, int timing)
			throws CommandContextException {
		check(layerBlock, timing, layerBlock.getScriptCommands());
	}

	/**
	 * 自動チェックを実行する。
	 */
	private void check(LayerBlock layerBlock, int timing, List scriptCommands)
			throws CommandContextException {

		// コンフィグ識別子を取得
		ConfigIdentifier configID;
		try {
			// A missing config record is wrapped as it is, unlike the telnet and expansion errors
			// below, which get their own messages.
			configID = layerBlock.getConfigIdentifier(vm_.getDataStore());
		} catch (NotFoundRecordException e) {
			throw new CommandContextException(e);
		}

		try {
			// The prompt is prepared before any check command is built or run, so validators see
			// the prompt set up for this layer block.
			vm_.initializeTelnetPrompt(layerBlock);
			// Chain: check list, then auto-check definitions for this config, then the timing
			// filter, then the per-command match. An empty result gives a zero wait and a run loop
			// that does nothing.
			List checkCommands = getCheckCommands(getTimingChecks(getCheckList(
					configID).getAutoCheck(configID), timing), scriptCommands);
			wait(checkCommands, timing);
			check(checkCommands);
		} catch (IOException e) {
			throw new CommandContextException("telnet通信中に通信エラーが"
					+ "発生しました。(" + e.getMessage() + ")");
		} catch (ExpandException e) {
			// コマンド中の変数が未定義
			throw new CommandContextException("展開エラーが発生しました。("
					+ e.getMessage() + ")");
		}
	}

	// 事後チェエック（凍結チェック）の場合sleepする。
	private void wait(List checkCommands, int timing) {

		// Any other timing returns without sleeping, even if the definitions carry wait times.
		if (timing == 2
				|| timing == 4) {
			try {
				long time = getWaitTime(checkCommands);
				if (time > 0) {
					telnetLog_.addCommentLog("事後チェックwait "
							+ (time / 1000) + "秒");
					Thread.sleep(time);
				}
			} catch (InterruptedException e) {
				// The interrupt flag is restored so callers can still see it, and the checks then
				// run without the rest of the wait.
				Thread.currentThread().interrupt();
			}
		}
	}

	// チェックコマンドで定義されたチェック待ち時間の合計を取得
	private long getWaitTime(List checkCommands) {
		int result = 0;
		Iterator i = checkCommands.iterator();
		while (i.hasNext()) {
			CheckCommand checkCommand = (CheckCommand) i.next();
			result += checkCommand.getCheck().getWaitTime();
		}
		// Wait times are summed in seconds and converted once; for example, two checks with 3 and
		// 5 seconds give 8000 milliseconds.
		return result * 1000;
	}

	// デバイスIDをキーにしてデバイス依存のチェックテーブルから対象ベンダのチェック
	// 定義群を取得する。
	private CheckList getCheckList(ConfigIdentifier configID)
			throws CommandContextException {

		Table checkListTable;
		try {
			// Every CheckList record in the data store is loaded into a new table on each call.
			checkListTable = new TableImpl(Arrays.asList(vm_.getDataStore()
					.get(CheckList.class)), CheckList.class);
		} catch (RemoteException e) {
			// A remote data-store failure becomes an unchecked exception, not a
			// CommandContextException.
			throw new IllegalStateException(e);
		}

		try {
			// The table picks the record that best matches the device ID. A DocumentException here
			// means no check list could be chosen.
			return (CheckList) checkListTable.getMaxMatch(configID
					.getDeviceId());
		} catch (DocumentException e) {
			throw new CommandContextException("check_listを特定する"
					+ "ことができません。(" + e.getMessage() + ")");
		}
	}

	// 指定タイミングのチェックで絞り込む。
	private List getTimingChecks(List list, int timinig) {

		List result = new ArrayList();
		Iterator i = list.iterator();
		while (i.hasNext()) {
			AutoCheckDefinition check = (AutoCheckDefinition) i.next();
			if (check.getTiming() == timinig) {
				result.add(check);
			}
		}
		return result;
	}

	/**
	 * チェックを実行する。
	 */
	private void check(List<CheckCommand> checkCommands)
			throws IOException, ExpandException, CommandContextException {

		ListIterator<CheckCommand> i = checkCommands.listIterator();
		while (i.hasNext()) {

			CheckCommand checkCommand = i.next();
			// The validator judges the device response through the VM's current prompt.
			if (!checkCommand.isValid(vm_.getPrompt())) {
				String errorMsg = "チェックNG:"
						+ checkCommand.getCheck().getName() + "("
						+ checkCommand.getCommand() + ")";
				telnetLog_.addCommentLog(errorMsg);
				// The telnet log gets only the short NG line; the validator detail is appended
				// only for the error task.
				errorMsg += "\n" + checkCommand.getValidator().getDetail();
				// The error task runs inline, and its decision comes back through the VM's retry
				// flag.
				new CheckErrorTask(vm_, checkCommand.getCheck(), errorMsg)
						.run();

				if (vm_.isRetry()) {
					vm_.setRetry(false);
					// Stepping back makes the next call to next() return the same CheckCommand, so
					// a failure at index 2 re-runs index 2. The flag is cleared first, so each
					// further retry needs a new request from the error task.
					i.previous();
				}
			} else {
				telnetLog_.addCommentLog("チェックOK:"
						+ checkCommand.getCheck().getName() + "("
						+ checkCommand.getCommand() + ")");
			}
		}
	}

	// コマンドリストを自動チェック定義とコマンドからチェックコマンド群に
	private List getCheckCommands(List checks, List commands)
			throws CommandContextException {

		List result = new ArrayList();
		Iterator i = commands.iterator();
		while (i.hasNext()) {
			// Commands form the outer loop and definitions the inner one, so results are grouped
			// by command in command order. Two commands that each match three definitions give six
			// entries.
			result.addAll(getCheckCommands(checks, (ScriptCommand) i.next()));
		}
		return result;
	}

	// コマンドを自動チェック定義とコマンドからチェックコマンド群に
	private List getCheckCommands(List checks, ScriptCommand command)
			throws CommandContextException {
		List result = new ArrayList();
		Iterator i = checks.iterator();
		String rawCommand = command.getCommand();

		while (i.hasNext()) {
			AutoCheckDefinition check = (AutoCheckDefinition) i.next();
			// A new Context is built for each definition and stored with the CheckCommand it
			// matched. Later validation therefore uses the context that the match was evaluated
			// with.
			Context context = new Context(vm_.getLayerBlockContext()
					.getContext());
			context.setText(rawCommand);
			if (check.isMatch(context)) {
				result
						.add(new CheckCommand(check, rawCommand, context));
			}
		}
		return result;
	}

	private final VirtualMachine vm_;
	private final TelnetLogAppender telnetLog_;
}
