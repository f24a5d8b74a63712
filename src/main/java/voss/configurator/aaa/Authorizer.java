/*
 * A single-method interface that decides whether a user may act on a subject.
 */
package voss.configurator.aaa;

/**
 * ユーザに対象の操作を許すかどうかを決める。
 */
public interface Authorizer {
	boolean isAllowed(Subject subject, User user);
}
