/*
 * Immutable subject carrying a syntax body for pattern checks.
 */
package voss.configurator.document.authorization;

import voss.configurator.aaa.Subject;
import voss.configurator.document.ConfigIdentifier;

/**
 * コマンド文法(スクリプトエディタに出す候補)の判定対象。
 */
public class CommandSyntaxSubject implements Subject {

	private static final long serialVersionUID = 1L;

	private final String syntaxBody_;

	/**
	 * Used only in toString for log text; no getter exposes it.
	 */
	private final ConfigIdentifier configIdentifier_;

	public CommandSyntaxSubject(String syntaxBody, ConfigIdentifier configIdentifier) {
		syntaxBody_ = syntaxBody;
		configIdentifier_ = configIdentifier;
	}

	public String getSyntaxBody() {
		return syntaxBody_;
	}

	public String toString() {
		return "CommandSyntaxSubject(" + syntaxBody_ + " @ " + configIdentifier_ + ")";
	}
}
