/*
 * Supplies per-prompt wait times, in milliseconds, used while logging in.
 */
package voss.configurator.telnet;

/**
 * ログイン時の各プロンプトの待ち時間(ミリ秒)。0 未満は現在の値のまま。
 */
public interface LoginTimeoutValue {
	long getFirstPromptTimeout();

	long getPasswordTimeout();

	long getUserIdTimeout();
}
