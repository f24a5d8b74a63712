package voss.configurator.ui.model.cell;

/**
 * コール時判定.
 * 
 */
public interface CallCheck extends Script {

}
