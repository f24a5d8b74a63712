package voss.configurator.ui.model;

import voss.configurator.remote.Event;

/**
 * このイベントの受信者は、テーブルモデルの全行の更新を行います。
 *
 */
public class TableUpdatedEvent implements Event {

}
