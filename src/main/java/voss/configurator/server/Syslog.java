/*
 * Holds the VirtualMachine set through setVM. On close it notifies subscribers via destroy,
 * unexports itself from RMI and drops the reference.
 */
package voss.configurator.server;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.DocumentException;
import voss.configurator.remote.RemotePublisherImpl;
import voss.configurator.ui.model.TaskAgentSyslogModel;

/**
 * タスク実行中のSyslogモデル。
 * <p>
 * TaskAgentSyslogModel をこのクラス自身が宣言するので、RMI はクライアントへ Syslog_Stub を渡す。
 * 購読者には TextAppendEvent が配信される。
 */
public class Syslog extends RemotePublisherImpl implements TaskAgentSyslogModel {
	private static final long serialVersionUID = 1L;
	private static final Log log_ = LogFactory.getLog(Syslog.class);

	/** 対象の虚空エージェント */
	private VirtualMachine vm_;

	public Syslog() throws RemoteException {
		super();
	}

	/**
	 * @throws DocumentException 呼び出し元 (TaskAgent.activate) の宣言に合わせる
	 */
	public void setVM(VirtualMachine vm) throws DocumentException {
		vm_ = vm;
	}

	/**
	 * 購読者へ終了を通知し、エクスポートを解除する。
	 */
	public void close() {
		try {
			destroy();
			// force=true unexports even while calls are in progress.
			UnicastRemoteObject.unexportObject(this, true);
		} catch (NoSuchObjectException e) {
			// Reached when the object is no longer exported; this subclass of RemoteException is
			// caught ahead of it.
			log_.debug("already unexported", e);
		} catch (RemoteException e) {
			log_.warn("fail to close syslog", e);
		}
		// Cleared even when unexporting failed.
		vm_ = null;
	}
}
