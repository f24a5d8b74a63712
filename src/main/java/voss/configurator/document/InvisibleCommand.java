/*
 * Base for generated commands, which report themselves hidden and, unlike HttpAccess, continual
 * unless a subclass overrides this.
 */
package voss.configurator.document;

import java.io.Serializable;

/**
 * 画面上で　ユーザが定義したのではないコマンド
 */
public abstract class InvisibleCommand extends Command implements Serializable {

	@Override
	public boolean isVisible() {
		return false;
	}
	
	/**
	 * InvisibleCommandの場合、継続可能とする
	 */
	@Override
	public boolean isContinual() {
		return true;
	}
	
}
