/*
 * Stand-in for the javax.comm serial-port API (not on Maven Central). Only the classes and members
 * the configurator calls. A "serial port" here is a TCP connection: the port id names host:port,
 * directly or through the system property javax.comm.port.<id>. The device stand-in
 * (voss.stub.device.TelnetDevice, its modem port) answers the AT dialog on the other end.
 */
package javax.comm;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.TooManyListenersException;

/**
 * A serial port over a TCP connection. The receive timeout is the socket's SO_TIMEOUT, and a read
 * that times out returns -1 as a serial read does. Line parameters are checked and kept.
 */
class TcpSerialPort extends SerialPort {
	private final Socket socket_;
	private final InputStream in_;
	private int baudrate_ = 9600;
	private int dataBits_ = DATABITS_8;
	private int stopBits_ = STOPBITS_1;
	private int parity_ = PARITY_NONE;
	private int flowControl_ = FLOWCONTROL_NONE;
	private int receiveTimeout_ = 0;
	private SerialPortEventListener listener_;
	private boolean closed_ = false;

	TcpSerialPort(String name, Socket socket) throws IOException {
		this.name = name;
		socket_ = socket;
		in_ = new FilterInputStream(socket.getInputStream()) {
			@Override
			public int read() throws IOException {
				try {
					return super.read();
				} catch (SocketTimeoutException e) {
					return -1;
				}
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				try {
					return super.read(b, off, len);
				} catch (SocketTimeoutException e) {
					return -1;
				}
			}
		};
	}

	@Override
	public InputStream getInputStream() {
		return in_;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return socket_.getOutputStream();
	}

	@Override
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		if (baudrate <= 0 || dataBits < DATABITS_5 || dataBits > DATABITS_8
				|| stopBits < STOPBITS_1 || stopBits > STOPBITS_1_5
				|| parity < PARITY_NONE || parity > PARITY_SPACE) {
			throw new UnsupportedCommOperationException("unsupported parameters: " + baudrate + ","
					+ dataBits + "," + stopBits + "," + parity);
		}
		baudrate_ = baudrate;
		dataBits_ = dataBits;
		stopBits_ = stopBits;
		parity_ = parity;
	}

	@Override
	public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
		int all = FLOWCONTROL_RTSCTS_IN | FLOWCONTROL_RTSCTS_OUT | FLOWCONTROL_XONXOFF_IN | FLOWCONTROL_XONXOFF_OUT;
		if ((flowcontrol & ~all) != 0) {
			throw new UnsupportedCommOperationException("unsupported flow control: " + flowcontrol);
		}
		flowControl_ = flowcontrol;
	}

	@Override
	public void enableReceiveTimeout(int rcvTimeout) throws UnsupportedCommOperationException {
		try {
			socket_.setSoTimeout(rcvTimeout);
			receiveTimeout_ = rcvTimeout;
		} catch (SocketException e) {
			throw new UnsupportedCommOperationException(e.getMessage());
		}
	}

	@Override
	public int getReceiveTimeout() {
		return receiveTimeout_;
	}

	@Override
	public boolean isReceiveTimeoutEnabled() {
		return receiveTimeout_ > 0;
	}

	@Override
	public synchronized void addEventListener(SerialPortEventListener listener)
			throws TooManyListenersException {
		if (listener_ != null) {
			throw new TooManyListenersException();
		}
		listener_ = listener;
	}

	@Override
	public void notifyOnBreakInterrupt(boolean enable) {
	}

	@Override
	public void notifyOnFramingError(boolean enable) {
	}

	@Override
	public void notifyOnOverrunError(boolean enable) {
	}

	@Override
	public void notifyOnParityError(boolean enable) {
	}

	@Override
	public synchronized void close() {
		if (closed_) {
			return;
		}
		closed_ = true;
		try {
			socket_.close();
		} catch (IOException e) {
			// already gone
		}
		CommPortIdentifier.release(name);
	}

	@Override
	public String toString() {
		return name + " " + baudrate_ + "," + dataBits_ + "," + stopBits_ + "," + parity_ + "," + flowControl_;
	}
}
