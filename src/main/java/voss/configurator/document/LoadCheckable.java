/*
 * Lets a document or record validate itself against a context during loading.
 */
package voss.configurator.document;

/**
 * ロード時の検査ができる文書・レコード。
 */
public interface LoadCheckable {
	CheckResult checkLoad(CheckContext context);
}
