/*
 * Immutable event pairing a ScriptIndex with a cell state. The constructor checks the state before
 * the index. For example, (ScriptIndex(0, 2), 2) builds, while a state of 0 or 5 throws
 * IllegalArgumentException.
 */
package voss.configurator.ui.model.cell;

import voss.configurator.remote.Event;

/**
 * スクリプトのステータスがアップデートされたイベント.
 * 
 */
public class ScriptStateUpdatedEvent implements Event, CellStateConstants {

	private static final long serialVersionUID = 1L;

	private final ScriptIndex scriptIndex;

	private final int state;

	public ScriptStateUpdatedEvent(ScriptIndex aScriptIndex, int aState) {
		assertState(aState);
 
		if (aScriptIndex == null) {
			throw new IllegalArgumentException("scriptIndex == null");
		}

		state = aState;
		scriptIndex = aScriptIndex;
	}

	/**
	 * Accepts only the four CellStateConstants values, which serve as bare case labels through the
	 * implemented interface.
	 */
	private void assertState(int anEventState) {
		switch (anEventState) {
		case PRE_PROCESS_CELL_STATE:
		case PROCESSING_CELL_STATE:
		case POST_PROCESS_CELL_STATE:
		case NG_CELL_STATE:
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public ScriptIndex getScriptIndex() {
		return scriptIndex;
	}

	public int getState() {
		return state;
	}
}
