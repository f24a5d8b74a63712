package voss.configurator.ui.model.cell;

/**
 * 自動判定.
 * 
 */
public interface AutoCheck extends Script {

}
