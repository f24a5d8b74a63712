package voss.discovery.iolib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import voss.model.NodeInfo;

/**
 * Stand-in for the discovery library's telnet device access (voss.discovery, not served). Each
 * command opens a telnet session: it answers the login and password prompts with the user
 * account, enters the privileged mode with "enable" when the prompt ends with '&gt;' and an
 * admin password is known, runs the command (a space answers each "--More--") and logs out.
 */
public class TelnetDeviceAccess implements DeviceAccess {
	private static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240;
	private static final int ECHO = 1, SGA = 3;
	private static final int TIMEOUT = 15000;
	private static final String NEWLINE = "\r\n";

	private static final Pattern LOGIN = Pattern.compile("(?i)(login|user ?name)\\s*:\\s*$");
	private static final Pattern PASSWORD = Pattern.compile("(?i)password\\s*:\\s*$");
	private static final Pattern PROMPT = Pattern.compile("([^\\r\\n]*[>#$%]) ?$");
	private static final Pattern MORE = Pattern.compile("[ \\t]*-+ ?\\(?more\\)? ?-+[ \\t]*$", Pattern.CASE_INSENSITIVE);

	private final InetAddress address;
	private final int port;
	private final NodeInfo nodeInfo;

	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private final StringBuilder buf = new StringBuilder();
	private String prompt;
	/** After a "--More--": blanks and CRs/backspaces that erase it are not part of the output. */
	private boolean afterMore;
	private int erasePending;

	TelnetDeviceAccess(InetAddress address, int port, NodeInfo nodeInfo) {
		this.address = address;
		this.port = port;
		this.nodeInfo = nodeInfo;
	}

	public synchronized String executeCommand(String command) throws IOException {
		if (socket == null) {
			login();
		}
		buf.setLength(0);
		send(command);
		String output = readUntilPrompt();
		// The first line is the echoed command.
		int eol = output.indexOf('\n');
		return eol < 0 ? "" : output.substring(eol + 1);
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				send("exit");
			} catch (IOException e) {
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	private void login() throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(address, port), TIMEOUT);
		s.setSoTimeout(TIMEOUT);
		in = s.getInputStream();
		out = s.getOutputStream();
		socket = s;
		boolean userSent = false, passwordSent = false;
		while (true) {
			readMore();
			String tail = buf.toString();
			if (LOGIN.matcher(tail).find()) {
				if (userSent) {
					throw new IOException("login failed: " + address.getHostAddress());
				}
				buf.setLength(0);
				send(nodeInfo.getUserAccount() == null ? "" : nodeInfo.getUserAccount());
				userSent = true;
			} else if (PASSWORD.matcher(tail).find()) {
				if (passwordSent) {
					throw new IOException("login failed: " + address.getHostAddress());
				}
				buf.setLength(0);
				send(nodeInfo.getUserPassword() == null ? "" : nodeInfo.getUserPassword());
				passwordSent = true;
			} else if (isQuiet() && PROMPT.matcher(tail).find()) {
				break;
			}
		}
		prompt = lastLine(buf.toString());
		if (prompt.endsWith(">") && nodeInfo.getAdminPassword() != null) {
			enable();
		}
	}

	private void enable() throws IOException {
		buf.setLength(0);
		send("enable");
		while (true) {
			readMore();
			String tail = buf.toString();
			if (LOGIN.matcher(tail).find()) {
				buf.setLength(0);
				send(nodeInfo.getAdminAccount() == null ? "" : nodeInfo.getAdminAccount());
			} else if (PASSWORD.matcher(tail).find()) {
				buf.setLength(0);
				send(nodeInfo.getAdminPassword());
			} else if (isQuiet() && PROMPT.matcher(tail).find()) {
				break;
			}
		}
		prompt = lastLine(buf.toString());
	}

	/** Reads up to the prompt learnt at login and returns what came before it. */
	private String readUntilPrompt() throws IOException {
		while (true) {
			readMore();
			Matcher more = MORE.matcher(buf);
			if (more.find()) {
				buf.setLength(more.start());
				afterMore = true;
				erasePending = 0;
				out.write(' ');
				out.flush();
				continue;
			}
			String text = buf.toString();
			if (text.endsWith(prompt) || text.endsWith(prompt + " ")) {
				text = text.substring(0, text.lastIndexOf(prompt));
				return clean(text);
			}
		}
	}

	/** Drops CRs and NULs, so lines end with "\n". */
	private static String clean(String text) {
		return text.replace("\r", "").replace("\0", "");
	}

	private static String lastLine(String text) {
		String t = text.replace("\r", "");
		return t.substring(t.lastIndexOf('\n') + 1).trim();
	}

	private boolean isQuiet() throws IOException {
		if (in.available() > 0) {
			return false;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		return in.available() == 0;
	}

	/** Reads at least one byte, answering the telnet option negotiation. */
	private void readMore() throws IOException {
		do {
			int c;
			try {
				c = in.read();
			} catch (SocketTimeoutException e) {
				throw new IOException("no answer from " + address.getHostAddress() + ":" + port + " after: " + buf);
			}
			if (c < 0) {
				throw new IOException("connection closed by " + address.getHostAddress() + ":" + port + " after: " + buf);
			}
			if (c == IAC) {
				negotiate();
			} else if (afterMore && (c == '\b' || c == '\r')) {
				erasePending = 0;
			} else if (afterMore && c == ' ') {
				erasePending++;
			} else {
				if (afterMore) {
					for (; erasePending > 0; erasePending--) {
						buf.append(' ');
					}
					afterMore = false;
				}
				buf.append((char) c);
			}
		} while (in.available() > 0);
	}

	private void negotiate() throws IOException {
		int cmd = in.read();
		if (cmd == DO || cmd == DONT || cmd == WILL || cmd == WONT) {
			int option = in.read();
			if (cmd == DO) {
				reply(WONT, option);
			} else if (cmd == WILL) {
				reply(option == ECHO || option == SGA ? DO : DONT, option);
			}
		} else if (cmd == SB) {
			int c;
			while ((c = in.read()) >= 0) {
				if (c == IAC && in.read() == SE) {
					break;
				}
			}
		} else if (cmd == IAC) {
			buf.append((char) IAC);
		}
	}

	private void reply(int cmd, int option) throws IOException {
		out.write(new byte[] { (byte) IAC, (byte) cmd, (byte) option });
		out.flush();
	}

	private void send(String line) throws IOException {
		out.write((line + NEWLINE).getBytes("ISO-8859-1"));
		out.flush();
	}
}
