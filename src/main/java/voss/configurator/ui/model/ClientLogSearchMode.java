/*
 * Pairs a display label with a ClientLogTableModel.SearchType: the combo box shows the label
 * through toString, and the selected item yields the range that ClientLogTableModel.update
 * accepts.
 */
package voss.configurator.ui.model;

/**
 * クライアントログ表示画面でログファイルの検索範囲を選択するコンボボックスの項目を表すクラスです。
 * <br>コンボボックスの項目として使用されます。
 */
public class ClientLogSearchMode {

  private final String str_;
  private final ClientLogTableModel.SearchType type_;

  /**
   * コンストラクタです。
   * @param aDisplayString 表示文字列をコンボボックスのリスト表示のために指定します。
   * @param aType 検索範囲を指定します。
   */
  public ClientLogSearchMode(String aDisplayString, ClientLogTableModel.SearchType aType) {
    str_ = aDisplayString;
    type_ = aType;
  }

  @Override
  public String toString() {
    return str_;
  }

  /**
   * 検索範囲を取得します。
   * @return 検索範囲(列挙型からの指定)を返します。
   */
  public ClientLogTableModel.SearchType getSearchType() {
    return type_;
  }

}
