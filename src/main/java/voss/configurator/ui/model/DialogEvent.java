package voss.configurator.ui.model;

import voss.configurator.remote.Event;
import voss.configurator.ui.lib.DialogInformation;

/**
 * ダイアログ表示のイベントを表す実体のインターフェース。
 * @see voss.configurator.ui.lib.DialogInformation
 */
public interface DialogEvent 
  extends 
    DialogInformation,
    Event
{
  /**
   * レスポンスを返すインターフェースを提供する。
   */
  public ResultListener getResultListener();
}
