package voss.configurator.ui.model.cell;

/**
 * ブロック.
 * 
 */
public interface Block extends Cell {

	/**
	 * 名前.
	 * 
	 * @return
	 */
	String getName();
}
