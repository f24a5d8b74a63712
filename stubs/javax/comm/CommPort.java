/*
 * Stand-in for the javax.comm serial-port API (not on Maven Central). Only the classes and members
 * the configurator calls. A "serial port" here is a TCP connection: the port id names host:port,
 * directly or through the system property javax.comm.port.<id>. The device stand-in
 * (voss.stub.device.TelnetDevice, its modem port) answers the AT dialog on the other end.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {
	protected String name;

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void enableReceiveTimeout(int rcvTimeout) throws UnsupportedCommOperationException;

	public abstract int getReceiveTimeout();

	public abstract boolean isReceiveTimeoutEnabled();

	public void close() {
	}
}
