package voss.configurator.ui.model;

import voss.configurator.ui.lib.AlittleInputDialog;

/**
 * @see voss.configurator.ui.lib.AlittleInputDialog
 * @see voss.configurator.ui.model.DialogEvent
 *
 */
public interface AlittleInputEvent 
  extends 
    AlittleInputDialog,
    DialogEvent
{  
}
