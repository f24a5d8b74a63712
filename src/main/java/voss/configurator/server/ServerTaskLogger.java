/*
 * Remote publisher that receives device output and comment lines. It logs each with a
 * "client,user,task," prefix and forwards it to subscribers as a TextAppendEvent. isLineHead_
 * tracks whether the last text ended a line, so a comment always begins on a line of its own.
 */
package voss.configurator.server;

import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.remote.RemotePublisherImpl;
import voss.configurator.ui.model.TaskAgentTelnetResponseModel;
import voss.configurator.ui.model.TextAppendEvent;

/**
 * サーバ側のTelnetログ。
 * <p>
 * 機器の応答とコメントを TextAppendEvent として購読者 (クライアント、モニタ) へ配信し、
 * サーバのログにもタスクID付きで残す。
 */
public class ServerTaskLogger extends RemotePublisherImpl
		implements TaskAgentTelnetResponseModel, TelnetLogAppender {
	private static final long serialVersionUID = 1L;
	private static final Log log_ = LogFactory.getLog(ServerTaskLogger.class);
	private static final String LINE_SEPARATOR = "\n";

	/** ログの行頭に付ける "クライアントIP,ユーザ,タスクID" */
	private String header_ = "";

	/** 最後に出力したテキストが改行で終わったか */
	private boolean isLineHead_ = true;

	public ServerTaskLogger() throws RemoteException {
		super();
	}

	/**
	 * タスクの情報を設定する。
	 */
	public void initialize(String clientIPAddress, String userName, String taskID, String title)
			throws IOException {
		// Until this is called the prefix is empty.
		header_ = clientIPAddress + "," + userName + "," + taskID + ",";
		log_.info(header_ + "start " + title);
	}

	/**
	 * 機器の応答をそのまま追加する。
	 */
	public synchronized void add(String log) {
		// Empty or null input returns early and leaves isLineHead_ unchanged.
		if (log == null || log.length() == 0) {
			return;
		}
		isLineHead_ = log.endsWith(LINE_SEPARATOR);
		log_.debug(header_ + log);
		fireNotify(new TextAppendEvent(log));
	}

	/**
	 * コメントを1行として追加する。
	 */
	public synchronized void addCommentLog(String log) {
		StringBuilder text = new StringBuilder();
		// Example: after add("abc"), a comment "x" is sent as "\nx\n".
		if (!isLineHead_) {
			text.append(LINE_SEPARATOR);
		}
		text.append(log).append(LINE_SEPARATOR);
		isLineHead_ = true;
		log_.info(header_ + log);
		fireNotify(new TextAppendEvent(text.toString()));
	}

	/**
	 * 購読者へ終了を通知し、エクスポートを解除する。
	 */
	public void close() {
		log_.info(header_ + "end");
		try {
			destroy();
			// force=true unexports even while calls are in progress.
			UnicastRemoteObject.unexportObject(this, true);
		} catch (NoSuchObjectException e) {
			// Reached when the object is no longer exported; this subclass of RemoteException is
			// caught ahead of it.
			log_.debug("already unexported", e);
		} catch (RemoteException e) {
			log_.warn("fail to close telnet log", e);
		}
	}
}
