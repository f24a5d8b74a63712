/*
 * Stand-in for the javax.comm serial-port API (not on Maven Central). Only the classes and members
 * the configurator calls. A "serial port" here is a TCP connection: the port id names host:port,
 * directly or through the system property javax.comm.port.<id>. The device stand-in
 * (voss.stub.device.TelnetDevice, its modem port) answers the AT dialog on the other end.
 */
package javax.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class CommPortIdentifier {
	/** open ports by name, with their owner */
	private static final Map<String, String> owners_ = new HashMap<String, String>();

	private final String name_;
	private final String host_;
	private final int port_;

	private CommPortIdentifier(String name, String host, int port) {
		name_ = name;
		host_ = host;
		port_ = port;
	}

	/**
	 * The port id is looked up in the system property javax.comm.port.&lt;id&gt;; without it the id
	 * itself must read host:port.
	 */
	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		String address = System.getProperty("javax.comm.port." + portName, portName);
		int colon = address.lastIndexOf(':');
		if (colon <= 0) {
			throw new NoSuchPortException(portName);
		}
		try {
			return new CommPortIdentifier(portName, address.substring(0, colon),
					Integer.parseInt(address.substring(colon + 1)));
		} catch (NumberFormatException e) {
			throw new NoSuchPortException(portName);
		}
	}

	/**
	 * Connects to host:port within timeout ms. A port already open in this JVM, or one that
	 * cannot be reached, gives PortInUseException.
	 */
	public CommPort open(String appName, int timeout) throws PortInUseException {
		synchronized (owners_) {
			if (owners_.containsKey(name_)) {
				throw new PortInUseException(name_ + " is owned by " + owners_.get(name_));
			}
			owners_.put(name_, appName);
		}
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host_, port_), timeout);
			return new TcpSerialPort(name_, socket);
		} catch (IOException e) {
			release(name_);
			throw new PortInUseException(name_ + ": " + e.getMessage());
		}
	}

	static void release(String name) {
		synchronized (owners_) {
			owners_.remove(name);
		}
	}
}
