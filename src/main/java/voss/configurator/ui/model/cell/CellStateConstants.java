/*
 * Cell states 1 to 4, the only values ScriptStateUpdatedEvent accepts.
 */
package voss.configurator.ui.model.cell;

/**
 * セルの状態.
 * 
 */
public interface CellStateConstants {

	int PRE_PROCESS_CELL_STATE = 1;

	int PROCESSING_CELL_STATE = 2;

	int POST_PROCESS_CELL_STATE = 3;

	int NG_CELL_STATE = 4;
}
