package voss.configurator.document.authorization;

import voss.configurator.aaa.Subject;

/**
 * 機能の利用権限の判定対象。groups の features 要素では機能名で指定する。
 */
public enum FeatureSubject implements Subject {
	/** タスク実行 */
	TASK_EXEC("task_exec"),
	/** スクリプトのロード・削除 */
	SCRIPT_LOAD("script_load"),
	/** 装置知識のロード */
	KNOWLEDGE_LOAD("knowledge_load"),
	/** スクリプトエディタ(対話実行) */
	INTERACTIVE("interactive"),
	/** タスクのモニタ */
	MONITOR("monitor"),
	/** アクセス管理サーバ経由の telnet */
	TELNET("telnet"),
	/** Web telnet */
	WEB_TELNET("web_telnet"),
	/** コンフィグ検索 */
	CONFIG_SEARCH("config_search"),
	/** ログ検索 */
	LOG_SEARCHER("log_searcher");

	private final String featureName_;

	private FeatureSubject(String featureName) {
		featureName_ = featureName;
	}

	public String getFeatureName() {
		return featureName_;
	}
}
