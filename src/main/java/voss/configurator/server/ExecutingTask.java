/*
 * Tracks a script's progress as a position in a command list, starting on the main commands and
 * switching to the error block on request. Callers read getCurrentCommand, advance with step or
 * check hasNextCommand, and may reset cell states or swap the list contents at the current
 * position.
 */
package voss.configurator.server;

import java.util.Iterator;
import java.util.List;

import voss.configurator.document.Command;
import voss.configurator.document.Script;
import voss.configurator.document.VisibleCommand;

/**
 * 実行中のスクリプトを実行状態とともに保持するクラス。
 */
public class ExecutingTask {
	private int index_ = 0;
	private List<Command> currentCommands_;
	private List<Command> commands_;
	private List<Command> errorBlockCommands_;

	/**
	 * スクリプトから実行リストを作成する。
	 */
	public ExecutingTask(final Script script) {
		commands_ = script.getCommands();
		if (script.hasErrorBlock() ) {
			errorBlockCommands_ = script.getErrorBlock().getCommands();
		}
		currentCommands_ = commands_;
	}

	/**
	 * 現在実行中のコマンドリストの内容を置き換える。
	 * @param commands 置き換えるコマンド
	 */
	public void replaceCommands(final List<Command> commands) {
		// The current list object is emptied and refilled in place, so index_ keeps its value and
		// any other holder of that list sees the change.
		currentCommands_.clear();
		currentCommands_.addAll(commands);
	}

	/**
	 * 現在選択されているコマンドを取得する。
	 */
	public Command getCurrentCommand() {
		return currentCommands_.get(index_);
	}

	/**
	 * 次のコマンドに移動する。
	 * @return 次のコマンド。ただし、次がない場合、nullを返す。
	 */
	public Command step() {
		// Advances first and then tests, so with three commands a call at index 2 moves to 3 and
		// returns null.
		++index_;
		if (hasNextCommand() ) {
			return currentCommands_.get(index_);
		} else {
			return null;
		}
	}

	public boolean hasNextCommand() {
		if (index_ < (currentCommands_.size() ) ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFirstCommand() {
		if (index_ == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 初期化時に、正しくセルの状態を設定する。
	 */
	public void setInitialCellState() {
		boolean first = true;
		final Iterator iterator = currentCommands_.iterator();
		while (iterator.hasNext() ) {
			final Command each = (Command)iterator.next();
			// Only VisibleCommand entries get a state: for [plain, visible, visible] the first
			// visible command gets 2 and the second gets 1.
			if (each instanceof VisibleCommand) {
				final VisibleCommand visibleCommand = (VisibleCommand)each;
				if (first) {
					visibleCommand.setCellState(2);
					first = false;
				} else {
					visibleCommand.setCellState(1);
				}
			}
		}
	}

	/**
	 * エラーブロックの処理に移動するために呼び出す。
	 * コマンドリストを切り替え、最初のコマンドから処理するように切り替える。
	 */
	public void switchExecutionToErrorBlock() {
		// Requires that the script had an error block; otherwise this list becomes null and later
		// calls throw NullPointerException.
		currentCommands_ = errorBlockCommands_;
		index_ = 0;
	}
}
