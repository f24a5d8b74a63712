/*
 * Splits a text into per-line ScriptCommands tied to one layer block and exposes them as a command
 * sequence. Lists can be appended to one another, and getCommands builds a new list through
 * CollectionCommandSequence.
 */
package voss.configurator.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文字列を行単位に分割したScriptCommandのリスト
 * 
 */
public class CommandList implements CommandSequence, Serializable {
	private static final long serialVersionUID = 1L;
	private final List<ScriptCommand> commands_ = new ArrayList<ScriptCommand>();

	/**
	 * 文字列から、各行コマンドを構築
	 * @param src
	 * @param layerBlock　
	 */
	public CommandList(String src, LayerBlock layerBlock) {
		// The text is split on LF and each line is trimmed, which also removes a CR left by CRLF
		// text. Blank lines are dropped, so for "a\n\n b" the list holds "a" then "b", and get(1)
		// returns "b".
		String[] splits = src.split("\n");
		final String[] commandLines = new String[splits.length];
		for (int i = 0; i < splits.length; i++) {
			commandLines[i] = splits[i].trim();
			if (commandLines[i].length() == 0) {
				continue;
			}
			// 空白行は実行リストには含めない
			// 実行リストに含めるコマンドは、最初のコマンドのみそれ以降のコマンドとは別コマンドとする(前段コマンドに依存しないという意味)
			commands_.add(new ScriptCommand(commandLines[i], commands_.size() != 0 , layerBlock));
		}
	}

	
	/**
	 * Every appended command is marked sub, including the first command of the other list.
	 */
	public void add(CommandList list) {
		Iterator i = list.getCommands().iterator();
		while (i.hasNext()) {
			ScriptCommand script = (ScriptCommand) i.next();
			// 今までの親子関係はすべて破棄され、一つの親子関係のみ許される(List<Command>のリストと言った方が正しい)
			script.setSub(true);
			commands_.add(script);
		}
	}
	
	
	public String get(int index) {
		return commands_.get(index).getCommand();
	}

	public int getLength() {
		return commands_.size();
	}
	
	public List<Command> getCommands() {
		return new CollectionCommandSequence(commands_).getCommands();
	}
	
}
