package voss.stub.device;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a network device reached over telnet (no real router or switch can be had here).
 * A plain TCP server on 127.0.0.1: banner, login (user name and password prompts), a prompt,
 * an enable mode and a config mode (with an interface sub-mode) entered and left by commands,
 * echo of what is typed, "--More--" paging of long output, and "show running-config" printing
 * the configuration it holds, changed by the config-mode lines it receives.
 * <p>
 * On the optional modem port a connection first talks the AT dialog of a dial-up modem ("AT..."
 * gives OK, "ATD..." gives CONNECT 9600 and starts the session; when the session ends the modem
 * says NO CARRIER and takes AT commands again; "+++" returns to the AT commands; "ATH" there
 * hangs up and closes the connection). The javax.comm stand-in's serial port is a TCP connection
 * to this port.
 * <p>
 * Start: {@code java voss.stub.device.TelnetDevice <port> [<modemPort>]}, with the system
 * properties device.hostname, device.user, device.password, device.enablePassword to change the
 * defaults (hage, root, hogehoge, hogehoge).
 */
public class TelnetDevice {
	private static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240;
	private static final int OPT_ECHO = 1, OPT_SGA = 3, OPT_TTYPE = 24, OPT_NAWS = 31;
	private static final String MORE = "--More--";
	private static final String MORE_ERASE = "\b\b\b\b\b\b\b\b        \b\b\b\b\b\b\b\b";

	private static final int MODE_USER = 0;
	private static final int MODE_ENABLE = 1;
	private static final int MODE_CONFIG = 2;
	private static final int MODE_CONFIG_IF = 3;

	private int port_;
	private int modemPort_ = -1;
	private String hostname_ = "hage";
	private String lineSeparator_ = "\r\n";
	private String logo_ = null;
	private String prompt_ = "##HOST##>";
	private boolean login_ = true;
	private String userName_ = "root";
	private String password_ = "hogehoge";
	private String enablePassword_ = "hogehoge";
	private boolean exitConfirmation_ = false;
	/** lines per page including the "--More--" line ("terminal length" changes it per session) */
	private int pageLength_ = 24;
	private boolean negotiation_ = true;

	/** global configuration lines */
	private final List<String> globalConfig_ = new ArrayList<String>();
	/** interface name to its configuration lines */
	private final Map<String, List<String>> interfaces_ = new LinkedHashMap<String, List<String>>();

	private final List<ServerSocket> servers_ = new ArrayList<ServerSocket>();
	private final List<Socket> sessions_ = new ArrayList<Socket>();

	public TelnetDevice(int port) {
		port_ = port;
		for (int i = 1; i <= 12; i++) {
			List<String> lines = new ArrayList<String>();
			lines.add("no ip address");
			lines.add("shutdown");
			interfaces_.put("FastEthernet0/" + i, lines);
		}
		globalConfig_.add("no ip domain-lookup");
		globalConfig_.add("line vty 0 4");
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: TelnetDevice <port> [<modemPort>]");
			System.exit(1);
		}
		TelnetDevice device = new TelnetDevice(Integer.parseInt(args[0]));
		if (args.length > 1) {
			device.setModemPort(Integer.parseInt(args[1]));
		}
		device.setHostname(System.getProperty("device.hostname", device.hostname_));
		device.setUser(System.getProperty("device.user", device.userName_),
				System.getProperty("device.password", device.password_));
		device.setEnablePassword(System.getProperty("device.enablePassword", device.enablePassword_));
		device.start();
		System.out.println("telnet device stand-in on 127.0.0.1:" + device.getPort()
				+ (device.modemPort_ >= 0 ? ", modem on 127.0.0.1:" + device.getModemPort() : ""));
		// the accepting threads are daemons: keep the process until it is killed
		try {
			new java.util.concurrent.CountDownLatch(1).await();
		} catch (InterruptedException e) {
			device.close();
		}
	}

	public void setModemPort(int port) {
		modemPort_ = port;
	}

	public void setHostname(String hostname) {
		hostname_ = hostname;
	}

	public void setLineSeparator(String lineSeparator) {
		lineSeparator_ = lineSeparator;
	}

	/** banner printed on connect (null: none) */
	public void setLogo(String logo) {
		logo_ = logo;
	}

	/**
	 * prompt of the user mode; ##HOST## is the host name and ##PATH## the current directory. The
	 * other modes replace its last '&gt;' with "#", "(config)#" and "(config-if)#".
	 */
	public void setPrompt(String prompt) {
		prompt_ = prompt;
	}

	public void setLogin(boolean login) {
		login_ = login;
	}

	public void setUser(String userName, String password) {
		userName_ = userName;
		password_ = password;
	}

	/** null: enable asks no password */
	public void setEnablePassword(String enablePassword) {
		enablePassword_ = enablePassword;
	}

	public void setExitConfirmation(boolean exitConfirmation) {
		exitConfirmation_ = exitConfirmation;
	}

	/** whether to send the telnet option requests (WILL ECHO, WILL SGA, DO TTYPE, DO NAWS) on connect */
	public void setNegotiation(boolean negotiation) {
		negotiation_ = negotiation;
	}

	public int getPort() {
		return port_;
	}

	public int getModemPort() {
		return modemPort_;
	}

	/**
	 * Listens on 127.0.0.1 (port 0 picks a free one, see getPort). A port still held by a
	 * closing server is retried for up to 10 s.
	 */
	public synchronized void start() throws IOException {
		port_ = listen(port_, false);
		if (modemPort_ >= 0) {
			modemPort_ = listen(modemPort_, true);
		}
	}

	private int listen(int port, final boolean modem) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		for (int i = 0;; i++) {
			try {
				server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
				break;
			} catch (BindException e) {
				if (i >= 100) {
					server.close();
					throw e;
				}
				sleep(100);
			}
		}
		servers_.add(server);
		Thread acceptor = new Thread("TelnetDevice-accept-" + server.getLocalPort()) {
			public void run() {
				try {
					for (;;) {
						final Socket socket = server.accept();
						synchronized (sessions_) {
							sessions_.add(socket);
						}
						Thread session = new Thread("TelnetDevice-session") {
							public void run() {
								new Session(socket, modem).run();
							}
						};
						session.setDaemon(true);
						session.start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	/** closes the listening sockets and every open session */
	public synchronized void close() {
		for (ServerSocket server : servers_) {
			try {
				server.close();
			} catch (IOException e) {
			}
		}
		servers_.clear();
		synchronized (sessions_) {
			for (Socket socket : sessions_) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
			sessions_.clear();
		}
	}

	/** the configuration as "show running-config" prints it, one line per element */
	private synchronized List<String> getRunningConfig() {
		List<String> result = new ArrayList<String>();
		result.add("!");
		result.add("hostname " + hostname_);
		result.add("!");
		for (String line : globalConfig_) {
			result.add(line);
		}
		result.add("!");
		for (Map.Entry<String, List<String>> each : interfaces_.entrySet()) {
			result.add("interface " + each.getKey());
			for (String line : each.getValue()) {
				result.add(" " + line);
			}
			result.add("!");
		}
		result.add("end");
		return result;
	}

	/**
	 * One config-mode line; interfaceName is null in the global config mode. "no X" removes X
	 * (so "no shutdown" twice leaves the same configuration); a line replaces the "no" lines it
	 * overrides ("ip address ..." replaces "no ip address").
	 */
	private synchronized void configure(String interfaceName, String line) {
		if (interfaceName == null && line.startsWith("hostname ")) {
			hostname_ = line.substring("hostname ".length()).trim();
			return;
		}
		List<String> lines = interfaceName == null ? globalConfig_ : interfaces_.get(interfaceName);
		if (line.startsWith("no ")) {
			lines.remove(line.substring(3));
			return;
		}
		for (Iterator<String> i = lines.iterator(); i.hasNext();) {
			String each = i.next();
			if (each.startsWith("no ") && line.startsWith(each.substring(3))) {
				i.remove();
			}
		}
		if (!lines.contains(line)) {
			lines.add(line);
		}
	}

	private synchronized void addInterface(String name) {
		if (!interfaces_.containsKey(name)) {
			interfaces_.put(name, new ArrayList<String>());
		}
	}

	private synchronized String getHostname() {
		return hostname_;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** one connection */
	private class Session {
		private final Socket socket_;
		private final boolean modem_;
		private InputStream in_;
		private OutputStream out_;
		private int mode_ = MODE_USER;
		private String interface_ = null;
		private String path_ = "/";
		private int pageLength_ = TelnetDevice.this.pageLength_;
		private String terminalType_ = null;
		private int width_ = 0;
		private int height_ = 0;
		/** the client closed the connection */
		private boolean eof_ = false;
		/** the last byte read was CR: a following LF or NUL is part of the same line end */
		private boolean afterCR_ = false;

		Session(Socket socket, boolean modem) {
			socket_ = socket;
			modem_ = modem;
		}

		void run() {
			try {
				in_ = socket_.getInputStream();
				out_ = new BufferedOutputStream(socket_.getOutputStream());
				if (!modem_) {
					session();
					return;
				}
				// the modem: a call is a session; when the device ends it the carrier drops
				while (modemDialog()) {
					if (session()) {
						print(lineSeparator_ + "NO CARRIER" + lineSeparator_);
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				try {
					socket_.close();
				} catch (IOException e) {
				}
				synchronized (sessions_) {
					sessions_.remove(socket_);
				}
			}
		}

		/**
		 * banner, login and commands until the session ends; false when the client went away or
		 * escaped to the modem ("+++")
		 */
		private boolean session() throws IOException {
			if (negotiation_ && !modem_) {
				out_.write(new byte[] { (byte) IAC, (byte) WILL, OPT_ECHO, (byte) IAC, (byte) WILL, OPT_SGA,
						(byte) IAC, (byte) DO, OPT_TTYPE, (byte) IAC, (byte) DO, OPT_NAWS });
			}
			if (logo_ != null) {
				print(logo_ + lineSeparator_);
			}
			mode_ = MODE_USER;
			if (login_ && !login()) {
				return !eof_;
			}
			for (;;) {
				print(prompt());
				String line = readLine(true);
				if (line == null) {
					return false;
				}
				if (modem_ && line.trim().startsWith("+++")) {
					print("OK" + lineSeparator_);
					return false;
				}
				if (!command(line.trim())) {
					return !eof_;
				}
			}
		}

		private boolean login() throws IOException {
			for (int i = 0; i < 3; i++) {
				print("login: ");
				String user = readLine(true);
				if (user == null) {
					return false;
				}
				print("Password: ");
				String password = readLine(false);
				if (password == null) {
					return false;
				}
				if (user.trim().equals(userName_) && password.equals(password_)) {
					return true;
				}
				print("Login incorrect" + lineSeparator_);
			}
			return false;
		}

		/** modem command state before the call: false when the line hung up */
		private boolean modemDialog() throws IOException {
			for (;;) {
				String line = readLine(false);
				if (line == null) {
					return false;
				}
				String command = line.trim().toUpperCase();
				if (command.length() == 0) {
					continue;
				}
				if (command.startsWith("ATD")) {
					print("CONNECT 9600" + lineSeparator_);
					return true;
				} else if (command.startsWith("ATH")) {
					print("OK" + lineSeparator_);
					return false;
				} else if (command.startsWith("AT") || command.startsWith("+++")) {
					print("OK" + lineSeparator_);
				} else {
					print("ERROR" + lineSeparator_);
				}
			}
		}

		private String prompt() {
			String user = prompt_.replace("##HOST##", getHostname()).replace("##PATH##", path_);
			int i = user.lastIndexOf('>');
			if (mode_ == MODE_USER || i < 0) {
				return user;
			}
			String suffix = mode_ == MODE_ENABLE ? "#" : mode_ == MODE_CONFIG ? "(config)#" : "(config-if)#";
			return user.substring(0, i) + suffix + user.substring(i + 1);
		}

		/** runs one command line; false ends the session */
		private boolean command(String line) throws IOException {
			if (line.length() == 0) {
				return true;
			}
			String[] words = line.split("\\s+");
			String rest = line.substring(words[0].length()).trim();
			if (mode_ == MODE_CONFIG || mode_ == MODE_CONFIG_IF) {
				return configCommand(line, words, rest);
			}
			if (words[0].equals("echo")) {
				println(unquote(rest));
			} else if (words[0].equals("cd")) {
				changeDirectory(rest);
			} else if (words[0].equals("pwd")) {
				println(path_);
			} else if (words[0].equals("show") && words.length > 1 && "running-config".startsWith(words[1])
					&& words[1].startsWith("run")) {
				List<String> lines = new ArrayList<String>();
				lines.add("Building configuration...");
				lines.add("");
				lines.add("Current configuration:");
				lines.addAll(getRunningConfig());
				page(lines);
			} else if (words[0].equals("show") && words.length > 1 && words[1].startsWith("term")) {
				println("Terminal type: " + (terminalType_ == null ? "unknown" : terminalType_));
				println("Window size: " + width_ + "x" + height_);
				println("Length: " + pageLength_ + " lines");
			} else if (words[0].equals("show") && words.length > 1 && words[1].startsWith("ver")) {
				println("Device stand-in, version 1.0");
				println(getHostname() + " uptime is 1 minute");
			} else if (words[0].startsWith("term") && words.length == 3 && words[1].equals("length")) {
				try {
					pageLength_ = Integer.parseInt(words[2]);
				} catch (NumberFormatException e) {
					println("% Invalid length: " + words[2]);
				}
			} else if (mode_ == MODE_USER && words[0].equals("enable")) {
				if (enablePassword_ != null) {
					print("Password: ");
					String password = readLine(false);
					if (password == null) {
						return false;
					}
					if (!password.equals(enablePassword_)) {
						println("% Access denied");
						return true;
					}
				}
				mode_ = MODE_ENABLE;
			} else if (mode_ == MODE_ENABLE && words[0].equals("disable")) {
				mode_ = MODE_USER;
			} else if (mode_ == MODE_ENABLE && (line.equals("configure terminal") || line.equals("conf t")
					|| line.equals("config") || line.equals("configure"))) {
				println("Enter configuration commands, one per line.  End with exit or end.");
				mode_ = MODE_CONFIG;
			} else if (words[0].equals("exit") || words[0].equals("logout") || words[0].equals("quit")) {
				return !confirmExit();
			} else {
				println("% Unknown command: " + line);
			}
			return true;
		}

		private boolean configCommand(String line, String[] words, String rest) throws IOException {
			if (words[0].equals("end")) {
				mode_ = MODE_ENABLE;
			} else if (words[0].equals("exit")) {
				mode_ = mode_ == MODE_CONFIG_IF ? MODE_CONFIG : MODE_ENABLE;
			} else if (words[0].equals("do") && rest.length() > 0) {
				int mode = mode_;
				mode_ = MODE_ENABLE;
				try {
					return command(rest);
				} finally {
					mode_ = mode;
				}
			} else if (words[0].equals("interface") && rest.length() > 0) {
				interface_ = rest;
				addInterface(rest);
				mode_ = MODE_CONFIG_IF;
			} else {
				configure(mode_ == MODE_CONFIG_IF ? interface_ : null, line);
			}
			return true;
		}

		/** true when the session is to end */
		private boolean confirmExit() throws IOException {
			if (!exitConfirmation_) {
				return true;
			}
			print("exit? (y/n) ");
			String answer = readLine(true);
			return answer == null || answer.trim().startsWith("y");
		}

		private void changeDirectory(String dir) throws IOException {
			if (dir.length() == 0 || dir.equals("/")) {
				path_ = "/";
				return;
			}
			String path = dir.startsWith("/") ? "" : path_;
			for (String part : dir.split("/")) {
				if (part.length() == 0 || part.equals(".")) {
					continue;
				} else if (part.equals("..")) {
					int i = path.lastIndexOf('/');
					path = i <= 0 ? "" : path.substring(0, i);
				} else {
					path = (path.endsWith("/") ? path : path + "/") + part;
				}
			}
			path_ = path.length() == 0 ? "/" : path;
		}

		/** prints the lines, pausing with "--More--" after each page */
		private void page(List<String> lines) throws IOException {
			int count = 0;
			int pageSize = pageLength_ - 1;
			for (Iterator<String> i = lines.iterator(); i.hasNext();) {
				println(i.next());
				count++;
				if (pageLength_ > 1 && count >= pageSize && i.hasNext()) {
					print(MORE);
					int key = readKey();
					print(MORE_ERASE);
					if (key == -1 || key == 'q' || key == 'Q') {
						return;
					}
					// Enter shows one more line, anything else a page
					count = (key == '\r' || key == '\n') ? pageSize - 1 : 0;
				}
			}
		}

		private String unquote(String text) {
			if (text.length() >= 2 && (text.startsWith("'") && text.endsWith("'")
					|| text.startsWith("\"") && text.endsWith("\""))) {
				return text.substring(1, text.length() - 1);
			}
			return text;
		}

		private void println(String text) throws IOException {
			print(text + lineSeparator_);
		}

		private void print(String text) throws IOException {
			out_.write(text.getBytes("ISO-8859-1"));
			out_.flush();
		}

		/** one key at the "--More--" prompt, -1 at EOF */
		private int readKey() throws IOException {
			for (;;) {
				int b = readByte();
				if (b != -2) {
					return b;
				}
			}
		}

		/**
		 * One line; CR, LF, CR LF and CR NUL end it. Typed characters are echoed when echo is
		 * true, a backspace erases one. Returns null at EOF.
		 */
		private String readLine(boolean echo) throws IOException {
			StringBuilder line = new StringBuilder();
			for (;;) {
				int b = readByte();
				if (b == -1) {
					return null;
				} else if (b == -2) {
					continue;
				} else if (b == '\r' || b == '\n') {
					print(lineSeparator_);
					return line.toString();
				} else if (b == '\b' || b == 0x7f) {
					if (line.length() > 0) {
						line.setLength(line.length() - 1);
						if (echo) {
							print("\b \b");
						}
					}
				} else {
					line.append((char) b);
					if (echo) {
						out_.write(b);
						out_.flush();
					}
				}
			}
		}

		/**
		 * A data byte, -1 at EOF, or -2 for bytes that were not data (telnet commands, the LF or
		 * NUL after a CR).
		 */
		private int readByte() throws IOException {
			int b;
			try {
				b = in_.read();
			} catch (SocketException e) {
				eof_ = true;
				return -1;
			}
			if (b == -1) {
				eof_ = true;
				return -1;
			}
			if (afterCR_) {
				afterCR_ = false;
				if (b == '\n' || b == 0) {
					return -2;
				}
			}
			if (b == '\r') {
				afterCR_ = true;
			}
			if (b != IAC) {
				return b;
			}
			int verb = in_.read();
			if (verb == IAC) {
				return IAC;
			} else if (verb == DO || verb == DONT || verb == WILL || verb == WONT) {
				option(verb, in_.read());
			} else if (verb == SB) {
				subnegotiation();
			}
			return verb == -1 ? -1 : -2;
		}

		private void option(int verb, int option) throws IOException {
			if (verb == DO && option != OPT_ECHO && option != OPT_SGA) {
				out_.write(new byte[] { (byte) IAC, (byte) WONT, (byte) option });
				out_.flush();
			} else if (verb == WILL && option == OPT_TTYPE) {
				out_.write(new byte[] { (byte) IAC, (byte) SB, OPT_TTYPE, 1, (byte) IAC, (byte) SE });
				out_.flush();
			} else if (verb == WILL && option != OPT_NAWS) {
				out_.write(new byte[] { (byte) IAC, (byte) DONT, (byte) option });
				out_.flush();
			}
		}

		private void subnegotiation() throws IOException {
			List<Integer> data = new ArrayList<Integer>();
			for (;;) {
				int b = in_.read();
				if (b == -1) {
					return;
				}
				if (b == IAC) {
					b = in_.read();
					if (b != IAC) {
						break;
					}
				}
				data.add(b);
			}
			if (data.size() >= 2 && data.get(0) == OPT_TTYPE && data.get(1) == 0) {
				StringBuilder type = new StringBuilder();
				for (int i = 2; i < data.size(); i++) {
					type.append((char) data.get(i).intValue());
				}
				terminalType_ = type.toString();
			} else if (data.size() >= 5 && data.get(0) == OPT_NAWS) {
				width_ = (data.get(1) << 8) | data.get(2);
				height_ = (data.get(3) << 8) | data.get(4);
			}
		}
	}
}
