package voss.configurator.ui.model;

/**
 * Syslogの監視イベントを処理します。
 * 
 */
public interface TaskAgentSyslogModel extends MonitorModel {

}
