/*
 * Command rule set that applies to script commands and command-syntax candidates, matching the
 * permit and deny patterns against the command text or the syntax body.
 */
package voss.configurator.document.authorization;

import org.w3c.dom.Element;

import voss.configurator.aaa.Subject;
import voss.configurator.document.DocumentException;
import voss.configurator.document.ScriptCommand;

/**
 * commands 要素。スクリプトのコマンドと、コマンド文法(エディタの候補)を判定する。
 */
public class CommandAuthorization extends PatternAuthorization {

	private static final long serialVersionUID = 1L;

	public CommandAuthorization(Element element) throws DocumentException {
		super(element);
	}

	public boolean isTarget(Subject subject) {
		return subject instanceof ScriptCommand || subject instanceof CommandSyntaxSubject;
	}

	protected String getText(Subject subject) {
		if (subject instanceof ScriptCommand) {
			return ((ScriptCommand) subject).getCommand();
		}
		// Any subject other than ScriptCommand is cast to CommandSyntaxSubject, so callers must
		// check isTarget first or the cast fails.
		return ((CommandSyntaxSubject) subject).getSyntaxBody();
	}
}
