package voss.configurator.document.authorization;

import java.io.Serializable;

import voss.configurator.aaa.Subject;

/**
 * グループの権限定義(commands / nodes / features 要素)。
 */
public interface Authorization extends Serializable {

	/**
	 * この定義が判定する種類の subject か。
	 */
	boolean isTarget(Subject subject);

	/**
	 * subject を許すか。isTarget が true のときだけ意味をもつ。
	 */
	boolean isAllowed(Subject subject);
}
