/*
 * Base for RMI callback objects. The constructor exports the object through UnicastRemoteObject,
 * and the remote notifyEvent filters out pings before handing each event to the abstract
 * notifyEvent.
 */
package voss.configurator.ui.lib;

import java.awt.EventQueue;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.remote.Event;
import voss.configurator.remote.PingEvent;
import voss.configurator.remote.RemotePublisher;
import voss.configurator.remote.RemoteSubscriber;

/**
 * サーバ上のRemotePublisherへ直接subscribeされるクライアント側の購読者の基底クラスです。
 * 生成時に匿名ポートでエクスポートされ、配信されたイベントを{@link #notifyEvent(Event)}へ渡します。
 * <p>
 * Swingの画面を持つクライアントでは、イベントはEDT上で配信順に渡されます(サーバ側の呼び出しは
 * 待たせません。サーバはdoExit等の呼び出し中に同期的に配信するため、EDTを待つと行き詰まります)。
 * 画面を持たないクライアント(コンソール、Web)では呼び出し元のスレッドでそのまま渡すため、
 * サーバの配信呼び出しが戻った時点でイベントは処理済みです。PingEventは渡しません。
 */
public abstract class UISubscriber extends UnicastRemoteObject implements RemoteSubscriber {

	private static final long serialVersionUID = 1L;

	private static final Log log_ = LogFactory.getLog(UISubscriber.class);

	protected UISubscriber() throws RemoteException {
		super();
	}

	/**
	 * サーバから配信されたイベントを受け取る。
	 */
	public abstract void notifyEvent(Event event);

	/* (non-Javadoc)
	 * @see voss.configurator.remote.RemoteSubscriber#notifyEvent(voss.configurator.remote.RemotePublisher, voss.configurator.remote.Event)
	 */
	public void notifyEvent(RemotePublisher publisher, final Event event) throws RemoteException {
		// 購読者の生存確認用なので利用者には渡さない
		if (event instanceof PingEvent) {
			return;
		}
		// Logged after the ping check, so pings never reach the debug log.
		log_.debug("notifyEvent:" + event + " to:" + this.getClass().getName());
		// A direct call is made when already on the EDT, or when no Frame exists, which is taken
		// to mean there is no Swing screen.
		if (EventQueue.isDispatchThread() || Frame.getFrames().length == 0) {
			notifyEvent(event);
			return;
		}
		// invokeLater returns at once, so the server's delivery call is not held up; events queued
		// this way run in the order they arrived.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				notifyEvent(event);
			}
		});
	}
}
