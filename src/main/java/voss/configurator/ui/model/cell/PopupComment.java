package voss.configurator.ui.model.cell;

/**
 * ポップアップコメント.
 * 
 */
public interface PopupComment extends Script {

}
