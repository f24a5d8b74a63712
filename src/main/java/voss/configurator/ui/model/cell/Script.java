package voss.configurator.ui.model.cell;

/**
 * スクリプト.
 * 
 */
public interface Script extends Cell {

	/**
	 * ひとつの行文字列表現を返します.
	 * 
	 * @return
	 */
	String getLineText();
	
	/**
	 * セルの状態を返します.
	 * CellStateConstants を参照のこと.
	 *
	 * @return
	 */
	int getCellState();
}
