/*
 * Wraps a serial port as an IOStream. The constructor asks for break, framing, overrun and parity
 * notifications through a listener that only logs them. It also wraps the input so that a read
 * returning -1 on a receive timeout throws EOFException instead. close() runs a modem hang-up
 * sequence once: an empty line, then "+++AT" two seconds later, then after two more seconds a
 * receive timeout and "ATH". It then reads and logs bytes until the timeout throws, closes the
 * port and waits again.
 */
package voss.configurator.document.telnet;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.telnet.IOStream;

public class PortIOStream implements IOStream {
    private static final Log log_ = LogFactory.getLog(PortIOStream.class);
    private final SerialPort port_;
    private final InputStream in_;
    private final OutputStream out_;

    private boolean isClosed_ = false;

    public PortIOStream(SerialPort port) throws IOException {
        this.port_ = port;
        try {
            port_.notifyOnBreakInterrupt(true);
            port_.notifyOnFramingError(true);
            port_.notifyOnOverrunError(true);
            port_.notifyOnParityError(true);

            port_.addEventListener(new SerialPortEventListenerImpl());
        } catch (TooManyListenersException e) {
            // addEventListener throws when the port already has a listener, and that failure is
            // reported as an IOException.
            throw new IOException(e.toString());
        }
        in_ = new PortInputStream(port_.getInputStream());
        out_ = port_.getOutputStream();

    }

    public InputStream getInputStream() {
        return in_;
    }

    public OutputStream getOutputStream() {
        return out_;
    }

    public void close() {
        log_.debug("port close start");
        if (isClosed_) return;

        try {
            closeInternal();            
        } catch (IOException e) {
            log_.warn("port closing", e);
            // If the hang-up sequence fails partway, the port is still closed here.
            port_.close();
        } finally {
            log_.debug("end of port closing");
        }
        // Set after both the normal and the failing path, so a second close() returns at once.
        isClosed_ = true;
    }
    private void closeInternal() throws IOException {
        sendLine("");
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {}
        sendLine("+++AT");

        
        try {
            Thread.sleep(2000);
         } catch (InterruptedException e) {}

        // With the default of 3 seconds this sets a 3000 ms receive timeout, which makes the read
        // loop below end.
        setTimeout(getDirtyReadTimeOutSec() * 1000);
        
        sendLine("ATH"); // pppを切る
        try {
            // The loop has no other exit: it ends only when PortInputStream throws on a timeout
            // (or the read fails), which then closes the port.
            while (true) {
                log_.debug("dirty receive:" + ((char)in_.read()));
            }
        } catch (IOException e) {
            // timeout
            log_.debug("catch:" + e);
            port_.close();
        }
        try {
            Thread.sleep(getDirtyReadTimeOutSec() * 1000);
        } catch (InterruptedException e) {}
    }

    /**
     * Reads the system property serialPort.dirtyReadTimeoutSec, defaulting to 3. A non-numeric
     * value throws NumberFormatException.
     */
    public static int getDirtyReadTimeOutSec() {
        final String value = System.getProperty("serialPort.dirtyReadTimeoutSec");
        if (value == null) return 3;
        else return Integer.parseInt(value);
    }

    private void sendLine(String message) throws IOException {
        log_.debug("sendLine[" + message + "]");
        // Appends CRLF and encodes with the platform default charset.
        out_.write((message + "\r\n").getBytes());
        out_.flush();
    }
    
    // Turns the -1 returned on a receive timeout into an exception
    private class PortInputStream extends FilterInputStream {
        protected PortInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int ch = in.read();
            if (ch == -1) {
                throw new EOFException("Unexpected EOF (timeout serial port)");
            }
            return ch;
        }
    }

    public void setTimeout(int time) throws IOException {
        log_.debug("setTimeout(" + time + ")");
        try {
            // The timeout is in milliseconds; ports that do not support it raise an IOException.
            port_.enableReceiveTimeout(time);
        } catch (UnsupportedCommOperationException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int getTimeout() throws IOException {
        return port_.getReceiveTimeout();
    }

    public SerialPort getSerialPort() { return port_; }
    private class SerialPortEventListenerImpl implements SerialPortEventListener {
        public void serialEvent(SerialPortEvent event) {
            log_.debug("serialEvent:" + event.toString() + " type:" + event.getEventType());
        }
    }
}
