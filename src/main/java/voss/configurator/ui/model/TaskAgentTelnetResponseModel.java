package voss.configurator.ui.model;

/**
 * Telnet応答の監視イベントを処理します。
 * 
 */
public interface TaskAgentTelnetResponseModel extends MonitorModel{

}
