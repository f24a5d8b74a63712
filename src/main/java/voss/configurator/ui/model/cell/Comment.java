package voss.configurator.ui.model.cell;

/**
 * コメント.
 * 
 */
public interface Comment extends Script {

}
