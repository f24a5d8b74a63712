package voss.configurator.server;

/**
 * CallCheckDefinitionかAutoCheckDefinitionでの共通機能インターフェイスです。
 */
public interface CheckDefinition {

	/**
	 * チェックエラー発生時に処理(abort)を中断するか否かを検査します。
	 * @return 処理の中断を行うならばtrue、そうでなければfalse
	 */
	boolean isSkip();
	
	/**
	 * チェックエラー発生時にコマンドのリトライをするか否かを検査します。
	 * @return リトライを行うならばtrue、そうでなければfalse
	 */
	boolean isRetry();
}
