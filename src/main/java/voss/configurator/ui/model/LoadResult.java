/*
 * Holds the outcome of loading a document: the check result, the identifier of the loaded document
 * and its type string. It is Serializable so it can be sent back as the return value of
 * TaskListModel.load, a remote call.
 */
package voss.configurator.ui.model;

import java.io.Serializable;

import voss.configurator.document.CheckResult;
import voss.configurator.document.table.Identifier;

/**
 * ドキュメントロードの結果を格納するJavaBeansです。
 *
 */
public class LoadResult
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * All three fields are null until their setters are called, and no setter checks its argument,
   * so readers must handle null.
   */
  private CheckResult checkResult;
  private Identifier documentIdentifier;
  private String documentType;

  /**
   * ドキュメントチェック実行の結果を取得します。
   * @return チェック実行の結果を返します。
   */
  public CheckResult getCheckResult() {
    return checkResult;
  }

  /**
   * ドキュメントチェック実行の結果を設定します。
   * @param checkResult 設定するチェック実行の結果です。
   */
  public void setCheckResult(CheckResult checkResult) {
    this.checkResult = checkResult;
  }

  /**
   * 実行結果のドキュメントの識別子を取得します。
   * @return 実行結果のドキュメントの識別子を返します。
   */
  public Identifier getDocumentIdentifier() {
    return documentIdentifier;
  }

  /**
   * 実行結果のドキュメントの識別子を設定します。
   * @param documentIdentifier 実行結果のドキュメントの識別子です。
   */
  public void setDocumentIdentifier(Identifier documentIdentifier) {
    this.documentIdentifier = documentIdentifier;
  }

  /**
   * ドキュメントチェックを実施したドキュメントの種類を取得します。
   * @return ドキュメントチェックを実施したドキュメントの種類です。
   */
  public String getDocumentType() {
    return documentType;
  }

  /**
   * ドキュメントチェックを実施したドキュメントの種類を設定します。
   * @param documentType ドキュメントチェックを実施したドキュメントの種類です。
   */
  public void setDocumentType(String documentType) {
    this.documentType = documentType;
  }
}
