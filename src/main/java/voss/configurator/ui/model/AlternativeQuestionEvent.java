package voss.configurator.ui.model;

import voss.configurator.ui.lib.AlternativeQuestionDialog;

/**
 * @see voss.configurator.ui.lib.AlternativeQuestionDialog
 * @see voss.configurator.ui.model.DialogEvent
 *
 */
public interface AlternativeQuestionEvent 
  extends 
    AlternativeQuestionDialog,
    DialogEvent
{  
}
