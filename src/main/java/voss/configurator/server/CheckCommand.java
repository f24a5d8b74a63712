/*
 * Pairs one auto-check definition with the raw command it matched and the Context from that match,
 * and validates the device response on demand. isValid sets the context text back to the command
 * and builds a variable expander from the context's variables. It then passes the expander and the
 * prompt to the definition's validator.
 */
package voss.configurator.server;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.AutoCheckDefinition;
import voss.configurator.document.CommandResponseValidater;
import voss.configurator.document.CommandResponseValidaterContext;
import voss.configurator.interpreter.Context;
import voss.configurator.interpreter.ExpandException;
import voss.configurator.interpreter.VariableExpander;

/**
 * チェックコマンド.
 * チェック定義とコマンド文字列を保持する。
 * 実行時のコマンドはチェック定義とコマンド文字列からコンテキストで展開されて実行される。
 */
public class CheckCommand {

	public CheckCommand(AutoCheckDefinition check, String command,
			Context context) {
		check_ = check;
		command_ = command;
		context_ = context;
	}		
	
	/**
	 * チェックコマンドを実行する。
	 * @return チェック結果
	 * @throws ExpandException
	 *             展開エラー
	 */
	public boolean isValid(TelnetPrompt prompt) throws IOException, ExpandException {

		log_.debug("Check: " + command_);
		// Setting the text again before building the expander means the variables come from a
		// context whose text is this command.
		context_.setText(command_);
		return check_.getValidator().isValid(
				new CommandResponseValidaterContext(prompt, new VariableExpander(context_.getVariables())));
	}

	public CommandResponseValidater getValidator() {

		return check_.getValidator();
	}
	
	/**
	 * コマンド文字列を取得する。
	 * @return コマンド文字列
	 */
	public String getCommand() {
		return command_;
	}

	public AutoCheckDefinition getCheck() {
		return check_;
	}
	
	private static final Log log_ = LogFactory.getLog(CheckCommand.class);
	private AutoCheckDefinition check_;
	private String command_;
	private Context context_;
}
