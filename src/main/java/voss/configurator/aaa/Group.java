/*
 * An interface for a user's group that exposes only the group's name.
 */
package voss.configurator.aaa;

/**
 * ユーザの所属するグループ。
 */
public interface Group {
	String getName();
}
