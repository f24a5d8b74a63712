/*
 * Connects to a device over a serial modem by dialing the number taken from the element's text.
 * load must run before connect so the terminal adapter matched for the device is set. connect
 * opens the adapter's port, and a DialSession then discards stale input, sends the adapter's
 * initialize commands and dials, retrying on busy. javax.comm port errors are rethrown as
 * IOException.
 */
package voss.configurator.document.telnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

import voss.configurator.document.DeviceIdentifier;
import voss.configurator.document.DocumentException;
import voss.configurator.document.DocumentUtil;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.telnet.IOStream;

public class DialConnectMethod implements ConnectMethod, Serializable {
	private static final long serialVersionUID = 1L;
	private static final Log log_ = LogFactory.getLog(DialConnectMethod.class);

	private final String dialNumber_;
	private final DeviceIdentifier deviceID_;
	private TerminalAdapter terminalAdapter_;

	public DialConnectMethod(Element element, DeviceIdentifier deviceID){
		dialNumber_ = DocumentUtil.getNormalizeBody(element);
		deviceID_ = deviceID;
	}

	public void load(IpinfraDataStore dataStore) throws DocumentException{
		// Takes the adapter entry with the best match level above zero for this device. connect
		// needs this field.
		terminalAdapter_ = (TerminalAdapter) dataStore.getTable(TerminalAdapter.class).getMaxMatchMoreThan0Level(deviceID_);
	}

	public IOStream connect(boolean isCheckSessionMax) throws IOException {
		log_.debug("DialConnectMethod connect start");
		try{
			PortIOStream result = new PortIOStream(terminalAdapter_.open());
			log_.debug("open succeed");
			connect(new DialSession(result));
			log_.debug("connect succeed");
			return result;
		} catch (PortInUseException e) {
			log_.error("", e);
			throw new IOException(e.toString());
		} catch (UnsupportedCommOperationException e) {
			log_.error("", e);
			throw new IOException(e.toString());
		} catch (NoSuchPortException e) {
			log_.error("", e);
			throw new IOException(e.toString());
		}

	}

	/**
	 * A failure at any step closes the port, so the caller gets either a dialed stream or an
	 * exception.
	 */
	private void connect(DialSession session) throws IOException, UnsupportedCommOperationException{
		try{
			session.readDammy();
			session.initialize();
			// Retries on busy with no limit, sleeping the dirty-read timeout between tries. An
			// interrupt during the sleep ends the retries.
			for(;;){
				try{
					session.dial();
					break;
				} catch(BusyException e){
					log_.debug("continue for receiving BUSY");
					try {
						Thread.sleep(PortIOStream.getDirtyReadTimeOutSec() * 1000);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException("dial interrupted");
					}
				}
			}
		}catch(IOException e){
			session.close();
			throw e;
		}catch(UnsupportedCommOperationException e){
			session.close();
			throw e;
		}
	}

	/**
	 * A line-based AT command exchange over the port. Timeouts are given in seconds and converted
	 * to the port's milliseconds.
	 */
	private class DialSession{
		private static final String ENTER_STRING = "\r\n";
		private PortIOStream port_;
		private InputStream in_;
		private OutputStream out_;

		private DialSession(PortIOStream port) throws IOException{
			port_ = port;
			out_ = port.getOutputStream();
			in_ = port.getInputStream();
		}
		public void close(){
			log_.debug("port close");
			port_.close();
		}

		/**
		 * Under the adapter's connect timeout, skips lines until one exactly equals the expected
		 * connect reply. A line containing BUSY or DELAYED throws BusyException, and a timeout
		 * surfaces as IOException from receive. The finally block restores the standard comm
		 * timeout in every case.
		 */
		private void dial() throws IOException, UnsupportedCommOperationException, BusyException{
			setPortTimeout(terminalAdapter_.getConnectWait());
			send("atdt" + dialNumber_);
			try{
				for(;;){
					String packet = receive();
					if(packet.equals(terminalAdapter_.getConnectExpect())){
						return;
					} else if(packet.indexOf("BUSY") != -1
							|| packet.indexOf("DELAYED") != -1){
						throw new BusyException();
					}
				}
			} finally{
				setPortTimeout(TerminalAdapter.COMM_TIMEOUT_SEC);
			}
		}

		private void setPortTimeout(int i) throws IOException {
			log_.debug("setPortTimeout " + i + "[sec]");
			port_.setTimeout(i * 1000);
			log_.debug("isReceiveTimeoutEnabled " + port_.getSerialPort().isReceiveTimeoutEnabled());
		}

		private int getPortTimeout() throws IOException {
			return port_.getTimeout() / 1000;
		}

		/**
		 * Reads lines with a one-second timeout until a read times out, which discards modem
		 * output left from earlier use. That timeout is the normal way out.
		 */
		public void readDammy() throws IOException{
			setPortTimeout(1);
			try{
				for(;;)
					receive();
			} catch(IOException e){
				return;
			}
		}

		/**
		 * Each adapter command gets an "at" prefix; an entry "Z" is sent as "atZ" plus CR LF and
		 * is accepted once a reply line ends with OK. The timeout in force on entry is restored
		 * afterward, although receiveInitialize changes it for each reply.
		 */
		private void initialize() throws IOException, UnsupportedCommOperationException{
			int timeout = getPortTimeout();
			setPortTimeout(TerminalAdapter.COMM_TIMEOUT_SEC);
			List<String> list = terminalAdapter_.getInitializeCommands();
			for(Iterator<String> iterator = list.iterator();iterator.hasNext();){
				commandInitialize("at" + iterator.next(), "OK");
			}
			setPortTimeout(timeout);
		}

		private void commandInitialize(String command, String expect) throws IOException, UnsupportedCommOperationException{
			send(command);
			receiveInitialize(expect);
		}

		private void command(String command, String expect) throws IOException {
			send(command);
			receive();
			receiveExpect(expect);
		}

		/**
		 * getBytes uses the platform default charset.
		 */
		private synchronized void send(String command) throws IOException {
			log_.debug("send [" + command + "]");
			out_.write((command + ENTER_STRING).getBytes());
			out_.flush();
		}

		/**
		 * Switches to the dirty-read timeout and skips lines until one ends with expect. If no
		 * such line comes, the read timeout ends the wait with IOException.
		 */
		private void receiveInitialize(String expect) throws IOException {
			setPortTimeout(PortIOStream.getDirtyReadTimeOutSec());
			for(;;){
				String packet = receive();
				if(packet.endsWith(expect)){
					return;
				}
			}
		}

		private void receiveExpect(String expect) throws IOException{
			String packet = receive();
			if(!packet.equals(expect)){
				throw new IOException("receive expect '" + expect + "' but '" + packet + "'");
			}
		}

		/**
		 * Skips leading CR and LF, then collects bytes up to the next CR or LF, so each call
		 * returns one non-empty line without its terminator. For "\r\nOK\r\n" it returns "OK" and
		 * leaves "\n" for the next call to skip. A read returning -1 becomes IOException.
		 */
		private String receive() throws IOException{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for(;;){
				int ch = in_.read();
				if(ch == -1) throw new IOException("time out");
				if(ch == '\r')
					continue;
				if(ch == '\n')
					continue;
				for(;;){
					out.write(ch);
					ch = in_.read();
					if(ch == -1) throw new IOException("time out");
					if(ch == '\r')
						break;
					if(ch == '\n')
						break;
				}
				String result = new String(out.toByteArray());
				log_.debug("receive [" + result +"]");
				return result;
			}
		}
	}

	public Integer getMaxSession(){
		return null;
	}

}
