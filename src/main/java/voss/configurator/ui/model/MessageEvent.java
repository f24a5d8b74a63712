package voss.configurator.ui.model;

import voss.configurator.ui.lib.MessageDialog;

/**
 * @see voss.configurator.ui.lib.MessageDialog
 * @see voss.configurator.ui.model.DialogEvent
 *
 */
public interface MessageEvent 
  extends 
    MessageDialog,
    DialogEvent
{  
}
