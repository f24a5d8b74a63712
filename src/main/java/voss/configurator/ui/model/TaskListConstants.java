package voss.configurator.ui.model;

/**
 * タスク一覧表示画面の設定情報を格納したインターフェースです。
 *
 */
public interface TaskListConstants {
  
  /** デバイスナレッジの更新日時 */
  static final public String DEVIECE_KNOWLEGDE_LASTUPDATE_LABEL_NAME = "デバイスナレッジ最終更新日時";
  
  /** タスクID */
  static final public String TASK_ID_COLUMN_NAME = "タスクID";
  
  /** 実行時間 */
  static final public String TASK_EXECUTE_DATE_COLUMN_NAME = "実行時間";
  
  /** タイトル */
  static final public String TASK_TITLE_COLUMN_NAME = "タイトル";
  
  /** 説明 */
  static final public String TASK_EXPLAIN_COLUMN_NAME = "説明";
  
  /** ステータス */
  static final public String TASK_STATUS_COLUMN_NAME = "ステータス";

  /** ユーザ */
  static final public String TASK_USER_COLUMN_NAME = "ユーザ";
  
  /** チェック最終更新 */
  static final public String TASK_CHECK_LASTUPDATE_COLUMN_NAME = "チェック最終更新日時";
  
  /** カラム順 */
  static final public String[] COLUMN_ORDER = {
    TASK_ID_COLUMN_NAME,
    TASK_EXECUTE_DATE_COLUMN_NAME,
    TASK_TITLE_COLUMN_NAME,
    TASK_EXPLAIN_COLUMN_NAME,
    TASK_STATUS_COLUMN_NAME,
    TASK_USER_COLUMN_NAME,
    TASK_CHECK_LASTUPDATE_COLUMN_NAME
  };
}
