/*
 * A single background thread keeps a socket to the AMS management port, reads one notification per
 * line, turns "disconnect" lines into NodeDisconnectEvent objects and hands them to the registered
 * listeners. It replies "ok" to each line. getInstance lazily creates and starts the one instance.
 * When the stream ends or fails, the instance is cleared so that a later getInstance call
 * reconnects, and listeners receive a ManagementSessionDisconnectedEvent. Listeners live in a set
 * guarded by its own lock and are copied before each dispatch.
 */
package voss.configurator.server.amstransport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.server.ConfigurationException;

public class AMSSubscriber extends Thread {
	private static final Log log_ = LogFactory.getLog(AMSSubscriber.class);

	/**
	 * Guarded by the class lock; it is null until the first getInstance call and becomes null
	 * again once the session ends.
	 */
	private static AMSSubscriber instance_ = null;

	private final BufferedReader in_;
	private final PrintWriter out_;

	/**
	 * A HashSet, so adding the same listener twice keeps one entry and one callback per event.
	 */
	private Set<AMSNotificationListener> listeners_ = new HashSet<AMSNotificationListener>();

	/**
	 * The constructor connects before the instance is stored, so a connection or configuration
	 * failure reaches the caller, instance_ stays null, and the next call tries again.
	 */
	public static synchronized AMSSubscriber getInstance() throws UnknownHostException, ConfigurationException, IOException {
		if(instance_ == null) {
			instance_ = new AMSSubscriber();
			instance_.start();
		}

		return instance_;
	}

	/**
	 * Both ams.address and ams.managementPort must be set as system properties; a non-numeric port
	 * is reported as a ConfigurationException instead of a NumberFormatException.
	 */
	private AMSSubscriber() throws ConfigurationException, UnknownHostException, IOException {
		try {
			Socket socket = connectAmsManagementPort(getProperty("ams.address"), Integer.parseInt(getProperty("ams.managementPort")));
			in_ = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out_ = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
		} catch(IOException e) {
			log_.debug("failed to connect ams management port", e);
			throw e;
		} catch(NumberFormatException e) {
			throw new ConfigurationException("ams.managementPort is valid");
		}
	}

	private static String getProperty(String key) throws ConfigurationException {
		String result = System.getProperty(key);
		if(result == null) {
			throw new ConfigurationException(key + " is not defined");
		}
		return result;
	}

	@Override
	public void run() {
		Thread.currentThread().setName("AMSSubscriber");
		log_.debug("AMSSubscriber start");
		try {
			while(true) {
				// Blocks until AMS sends a full line; null means end of stream.
				String notification = in_.readLine();
				log_.debug("notification: " + notification);
				if(notification == null) {
					// management session closed by AMS
					break;
				}
				// Unrecognized lines yield null and dispatch nothing, but they are still
				// acknowledged below.
				AMSEvent event = parseNotification(notification);
				if(event != null) {
					fireNotify(event);
				}
				log_.debug("response ok");
				// Sent only after every listener has returned, so AMS gets one "ok" per line,
				// after local handling.
				out_.println("ok");
				out_.flush();
			}
		} catch(IOException e) {
			// An IOException ends the loop the same way end of stream does; a RuntimeException
			// from a listener also ends the thread, and the finally block still runs.
			log_.debug("", e);
		} finally {
			log_.debug("AMSSubscriber end");
			// instance_ is cleared first, under the same class lock that getInstance holds, so a
			// listener that reconnects on the disconnect event gets a new subscriber. The
			// disconnect event fires even if close throws.
			synchronized (AMSSubscriber.class) {
				instance_ = null;
			}
			try {
				try {
					in_.close();
				} finally {
					fireNotify(new ManagementSessionDisconnectedEvent());
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * The snapshot is taken under the lock and dispatched outside it, so a callback may add or
	 * remove listeners without the set changing during iteration.
	 */
	private void fireNotify(AMSEvent event) {
		Iterable<AMSNotificationListener> iter;
		synchronized(listeners_) {
			List<AMSNotificationListener> copy = new ArrayList<AMSNotificationListener>(listeners_);
			iter = copy;
		}
		for(AMSNotificationListener each : iter) {
			if(event instanceof NodeDisconnectEvent) {
				log_.debug("nodeDisconnected to " + each);
				each.nodeDisconnected((NodeDisconnectEvent) event);
			} else if(event instanceof ManagementSessionDisconnectedEvent) {
				log_.debug("managementSessionDisconnected to " + each);
				each.managementSessionDisconnected((ManagementSessionDisconnectedEvent) event);
			} else {
				log_.warn("Unkown AMS event");
			}
		}
	}

	/**
	 * For example, "disconnect nodeA" splits into 2 tokens and gives the one-argument event, and
	 * three tokens give the two-argument form. A bare "disconnect" gives 1 token and is logged and
	 * dropped. Splitting on single spaces means a doubled space adds an empty token and changes
	 * the count.
	 */
	private AMSEvent parseNotification(String notification) {
		if(notification.startsWith("disconnect")) {
			String[] tokens = notification.split(" ");
			if(tokens.length == 2) {
				return new NodeDisconnectEvent(tokens[1]);
			} else if (tokens.length == 3) {
				return new NodeDisconnectEvent(tokens[1], tokens[2]);
			} else {
				log_.warn("Unknown AMS Notification (argument count mismatch '" + notification + "' " + tokens.length);
			}
		} else {
			log_.warn("Unknown AMS Notification (not disconnect '" + notification + "'");
		}
		return null;
	}
	/**
	 * The name is resolved through InetAddress.getByName, so an unresolvable name raises
	 * UnknownHostException before any connection attempt.
	 */
	private static Socket connectAmsManagementPort(String amsAddress, int port) throws UnknownHostException, IOException {
		log_.info("connectAmsManagementPort " + amsAddress + " port:" + port);
		return new Socket(InetAddress.getByName(amsAddress), port);
	}

	public void addListener(AMSNotificationListener listener) {
		synchronized(listeners_) {
			listeners_.add(listener);
		}
	}

	public void removeListener(AMSNotificationListener listener) {
		synchronized(listeners_) {
			listeners_.remove(listener);
		}
	}
}
