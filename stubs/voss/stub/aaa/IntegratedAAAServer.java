package voss.stub.aaa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the integrated AAA sign-in server (the outside single-sign-on service that
 * voss.configurator.ui.web.aaa.IntegratedAAAClient asks).
 *
 * POST /isLoggedIn with the form field ClientIp answers HTTP 200 and the header
 * X-Auth-Response-Status: 2 (logged in, with X-Auth-Login-User and the URL-encoded
 * X-Auth-Display-Name) or 1 (not logged in).
 *
 * The logged-in addresses come from a user file, read again on every request so that editing it
 * logs users in and out. One line per address: "ip user [display name]"; blank lines and lines
 * starting with # are skipped.
 *
 * Start: java voss.stub.aaa.IntegratedAAAServer port userFile
 */
public class IntegratedAAAServer {
	private static final String LOGGED_IN = "2";
	private static final String NOT_LOGGED_IN = "1";

	private final File userFile_;
	private final HttpServer server_;

	/**
	 * @param port 0 for any free port
	 */
	public IntegratedAAAServer(int port, File userFile) throws IOException {
		this.userFile_ = userFile;
		this.server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.server_.createContext("/isLoggedIn", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				isLoggedIn(exchange);
			}
		});
	}

	public void start() {
		this.server_.start();
	}

	public void stop() {
		this.server_.stop(0);
	}

	public int getPort() {
		return this.server_.getAddress().getPort();
	}

	private void isLoggedIn(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			String clientIp = readForm(exchange.getRequestBody()).get("ClientIp");
			String[] user = clientIp == null ? null : readUsers().get(clientIp);
			if (user == null) {
				exchange.getResponseHeaders().set("X-Auth-Response-Status", NOT_LOGGED_IN);
			} else {
				exchange.getResponseHeaders().set("X-Auth-Response-Status", LOGGED_IN);
				exchange.getResponseHeaders().set("X-Auth-Login-User", user[0]);
				exchange.getResponseHeaders().set("X-Auth-Display-Name", URLEncoder.encode(user[1], "UTF-8"));
			}
			exchange.sendResponseHeaders(200, -1);
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		StringBuilder body = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		int c;
		while ((c = reader.read()) != -1) {
			body.append((char) c);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** ip -> {user, display name} */
	private Map<String, String[]> readUsers() throws IOException {
		Map<String, String[]> users = new HashMap<String, String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.userFile_), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("[ \t]+", 3);
				if (f.length < 2) {
					continue;
				}
				users.put(f[0], new String[] { f[1], f.length == 3 ? f[2] : "" });
			}
		} finally {
			reader.close();
		}
		return users;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: IntegratedAAAServer port userFile");
			System.exit(1);
		}
		IntegratedAAAServer server = new IntegratedAAAServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("IntegratedAAA stand-in listening on 127.0.0.1:" + server.getPort());
	}
}
