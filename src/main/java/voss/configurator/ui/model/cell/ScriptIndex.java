/*
 * Immutable, serializable address of one script, given as a block index plus a script index within
 * that block. The constructor rejects negatives, so both getters return zero or more.
 */
package voss.configurator.ui.model.cell;

import java.io.Serializable;

/**
 * スクリプトのインデックス.
 * 
 */
public class ScriptIndex implements Serializable {

	private final int blockIndex;

	private final int scriptIndex;

	public ScriptIndex(int aBlockIndex, int aScriptIndex) {
		if (aBlockIndex < 0) {
			throw new IllegalArgumentException("blockIndex:" + aBlockIndex + " < 0");
		}

		if (aScriptIndex < 0) {
			throw new IllegalArgumentException("scriptIndex:" + aScriptIndex + " < 0");
		}

		blockIndex = aBlockIndex;
		scriptIndex = aScriptIndex;
	}

	public int getBlockIndex() {
		return blockIndex;
	}

	public int getScriptIndex() {
		return scriptIndex;
	}

}
