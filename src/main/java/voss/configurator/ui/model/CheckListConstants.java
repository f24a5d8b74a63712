/*
 * Column names for the check list screen; COLUMN_ORDER lists them in display order: vendor, OS,
 * device, update.
 */
package voss.configurator.ui.model;

/**
 * チェックリスト画面の設定情報を格納したインターフェースです。
 *
 */
public interface CheckListConstants {
  public final static String CHECKLIST_VENDOR = "Vendor";
  public final static String CHECKLIST_OS = "OS";
  public final static String CHECKLIST_DEVICE = "Device";
  public final static String CHECKLIST_UPDATE = "Update";
  /**
   * COLUMN_ORDER points at the constants above, so changing a constant's text also changes its
   * column name.
   */
  public final static String[] COLUMN_ORDER = {
    CHECKLIST_VENDOR,
    CHECKLIST_OS,
    CHECKLIST_DEVICE,
    CHECKLIST_UPDATE
  };
}
