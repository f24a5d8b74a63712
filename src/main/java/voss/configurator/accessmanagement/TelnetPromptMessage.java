/*
 * Serves as the single static source of the text shown on the telnet terminal: prompts, status
 * lines and error messages. It holds no state. Only getEnterCode, getDisConnectMessage and the
 * state-based prompt add anything beyond fixed text. Most messages carry no line ending, so
 * callers add getEnterCode or use println. For example, NodeToUserStream prints CRLF followed by
 * the node-disconnected message.
 */
package voss.configurator.accessmanagement;

import voss.configurator.accessmanagement.telnetstate.CommandPromptState;

/**
 * ターミナルに表示するプロンプトやメッセージクラス群
 */
public class TelnetPromptMessage {
	/**
	 * Enter/Return。
	 */
	public static String getEnterCode() {
		// CRLF, the line ending every message here relies on when a caller needs a line break.
		return "\r\n";
	}

	/**
	 * 接続ユーザー名の表示。
	 */
	public static String getConnectedClient(TelnetUser user) {
		return "Using username " + user.getName();
	}

	/**
	 * コマンドプロンプト。
	 */
	public static String getPrompt(String userName) {
		// Always ends in ">", unlike the overload taking a state, which can show "#".
		return userName + "@telnet>";
	}

	/**
	 * A user named "admin" sees "admin@telnet#" in enable mode and "admin@telnet>" otherwise.
	 */
	public static String getPrompt(CommandPromptState state) {
		return state.getTelnetUser().getName()
		+ "@telnet" + (state.isEnable() ? "#" : ">");
	}

	/**
	 * ログアウト時のメッセージ。
	 */
	public static String getDisConnectMessage() {
		// Two CRLFs leave a blank line after the farewell.
		return "Good bye." + getEnterCode() + getEnterCode();
	}

	/**
	 * 接続を拒否された場合のエラーメッセージ。
	 */
	public static String getConnectionRefusedMessage() {
		return "Connection refused.";
	}

	/**
	 * ユーザがパーミッションを持たない場合のエラーメッセージ。
	 */
	public static String getNotPermitedMessage() {
		return "User not permitted.";
	}

	/**
	 * ユーザがノードセッションmax値に抵触した場合のエラーメッセージ
	 */
	public static String getNodeSessionMaxMessage() {
		return "Node session max.";
	}

	/**
	 * connectコマンドで指定したノードが存在しない場合のエラーメッセージ
	 */
	public static String getNodeNotFoundMessage() {
		return "Node not found.";
	}

	/**
	 * ノード接続後のメッセージ。
	 */
	public static String getNodeConnectedMessage() {
		return "Node connected.";
	}

	/**
	 * ノード切断後のメッセージ。
	 */
	public static String getNodeDisConnectedMessage() {
		return "Node disconnected.";
	}

	/**
	 * 存在しないコマンドを入力された場合のエラーメッセージ
	 */
	public static String getUnknownCommandMessage() {
		return "Unknown command.";
	}

	/**
	 * デバイス知識の処理で例外が発生したときのメッセージ
	 */
	public static String getDocumentExceptionMessage() {
		// NodeToUserDelayedTransactor appends the exception text and CRLF after this message.
		return "DeviceKnowledge Error.";
	}

	/**
	 * ログインプロンプト。
	 */
	public static String getLoginPrompt() {
		return "login:";
	}

	/**
	 * コマンド引数なし。
	 */
	public static String getMissingArgumentMessage() {
		return "Argument missing";
	}

	/**
	 * コマンド引数が多すぎる。
	 */
	public static String getTooManyArgumentsMessage() {
		return "Too many arguments";
	}

	/**
	 * 既にノードがロックされている。
	 */
	public static String getLockFailedMessage() {
		return "Already locked";
	}

	/**
	 * ロック開放成功。
	 */
	public static String getUnlockSucceededMessage() {
		return "Unlock succeeded.";
	}

	/**
	 * ロック開放失敗。
	 */
	public static String getUnlockFailedMessage() {
		return "Unlock failed.";
	}

	/**
	 * 禁止ノードがある。接続しますか？
	 */
	public static String getProhibitedNodePrompt() {
		// No line ending, so the user's y or n answer is typed on the same line.
		return "Node is prohibited. continue? <y/n>";
	}

	/**
	 * 禁止ノード接続不可。
	 */
	public static String getProhibitedNodeMessage() {
		return "Connection refused: Node prohibited.";
	}

	/**
	 * 認証失敗。
	 */
	public static String getAuthorizationFailedMessage() {
		return "Authorization failed.";
	}

	/**
	 * 現在のモードでは無効なコマンド。
	 */
	public static String getInvalidModeMessage() {
		return "Invalid command in current mode.";
	}
}
