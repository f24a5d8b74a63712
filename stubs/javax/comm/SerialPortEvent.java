/*
 * Stand-in for the javax.comm serial-port API (not on Maven Central). Only the classes and members
 * the configurator calls. A "serial port" here is a TCP connection: the port id names host:port,
 * directly or through the system property javax.comm.port.<id>. The device stand-in
 * (voss.stub.device.TelnetDevice, its modem port) answers the AT dialog on the other end.
 */
package javax.comm;

import java.util.EventObject;

/**
 * A line event. A TCP line has no break, framing, overrun or parity errors, so the stand-in
 * never raises one; the class is here for the listener's signature.
 */
public class SerialPortEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int eventType_;

	public SerialPortEvent(SerialPort source, int eventType, boolean oldValue, boolean newValue) {
		super(source);
		eventType_ = eventType;
	}

	public int getEventType() {
		return eventType_;
	}
}
