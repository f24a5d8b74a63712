/*
 * Event with no fields; receivers learn only that it occurred.
 */
package voss.configurator.ui.model.cell;

import voss.configurator.remote.Event;

/**
 * スクリプトの順番が変わったイベント.
 * 
 */
public class ScriptOrderChangedEvent implements Event {

	private static final long serialVersionUID = 1L;

}
