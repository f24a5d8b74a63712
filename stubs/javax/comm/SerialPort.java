/*
 * Stand-in for the javax.comm serial-port API (not on Maven Central). Only the classes and members
 * the configurator calls. A "serial port" here is a TCP connection: the port id names host:port,
 * directly or through the system property javax.comm.port.<id>. The device stand-in
 * (voss.stub.device.TelnetDevice, its modem port) answers the AT dialog on the other end.
 */
package javax.comm;

import java.util.TooManyListenersException;

public abstract class SerialPort extends CommPort {
	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_SPACE = 4;
	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	public abstract void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException;

	public abstract void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException;

	public abstract void addEventListener(SerialPortEventListener listener) throws TooManyListenersException;

	public abstract void notifyOnBreakInterrupt(boolean enable);

	public abstract void notifyOnFramingError(boolean enable);

	public abstract void notifyOnOverrunError(boolean enable);

	public abstract void notifyOnParityError(boolean enable);
}
