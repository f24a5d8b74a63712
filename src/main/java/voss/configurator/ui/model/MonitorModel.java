package voss.configurator.ui.model;

import voss.configurator.remote.RemotePublisher;

/**
 * Telnet先やSyslogの出力が流れる画面のモデルとなるインターフェースです。<br>
 * Telnet先やSyslogのイベントを処理します。
 *
 */
public interface MonitorModel extends RemotePublisher {

  
}
