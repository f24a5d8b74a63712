/*
 * Checks that a login sends the configured enters first when a device shows no user-name prompt
 * until it receives a line ending. A one-connection server thread on a loopback port plays the
 * device. The TelnetData is parsed from inline XML and given a "Prompt" regex type. The client
 * wraps the raw socket in a ProxyIOStream, with no telnet negotiation, and drives it through
 * StreamTelnetPrompt.login().
 */
package voss.configurator.document.telnet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.xml.sax.InputSource;

import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.StreamTelnetPrompt;
import voss.configurator.interpreter.RegexType;
import voss.configurator.interpreter.Type;
import voss.configurator.telnet.IOStream;
import voss.configurator.telnet.ProxyIOStream;

public class InitialPromptContextTest extends TestCase {

	/**
	 * 改行を受けるまでログインのプロンプトを出さない機器を、number_of_enter の改行で起こす。
	 */
	public void testNumberOfEnter() throws Exception {
		// The XML sets number_of_enter to 1 and enter_wait to 0, so one enter is sent before the
		// "Login:" text is awaited. The prompt pattern "[Prompt:]>" resolves through the type
		// registered below, where [a-z]+ covers the stub's "hage".
		TelnetData telnetData = new TelnetData(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new InputSource(new StringReader("<telnet_data vender_name=\"Stub\">"
						+ "<new_line_character>\\r</new_line_character><more_expect>--More--</more_expect>"
						+ "<login><user_name_expect>Login:</user_name_expect>"
						+ "<number_of_enter>1</number_of_enter><enter_wait>0</enter_wait></login>"
						+ "<prompt><default_mode><prompt_character>[Prompt:]&gt;</prompt_character>"
						+ "<exit>exit</exit></default_mode></prompt></telnet_data>"))));
		Map<String, Type> types = new HashMap<String, Type>();
		types.put("Prompt", new RegexType("Prompt", "[a-z]+"));
		telnetData.setTypeDictionary(types);

		// Port 0 picks a free port, with a backlog of 1 and bound to loopback only; the client
		// later learns the port through server.getLocalPort().
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread daemon = new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					PrintWriter out = new PrintWriter(socket.getOutputStream());
					// The stub stays silent until it reads one line; if login() sent no enter,
					// this read would block until the client's 5000 ms timeout and the assertion
					// would fail.
					in.readLine();
					out.print("Login: ");
					out.flush();
					// Echoes the user name it received, then CRLF and the prompt; the expected
					// "Login: testuser\nhage>" shows the CR is gone from what login() returns.
					out.print(in.readLine() + "\r\nhage>");
					out.flush();
					// Reads one more line, or end of stream, before closing, so the socket stays
					// open while the client finishes.
					in.readLine();
					socket.close();
				} catch (IOException e) {
				}
			}
		};
		// As a daemon, a thread still blocked in accept does not keep the JVM alive; the empty
		// catch lets it end quietly when the finally block closes the server.
		daemon.setDaemon(true);
		daemon.start();
		try {
			Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), server.getLocalPort());
			IOStream io = new ProxyIOStream(socket.getInputStream(), socket.getOutputStream(), socket);
			io.setTimeout(5000);
			// ユーザー名を待つ間のタイムアウトは number_of_enter * (enter_wait + 1) 秒
			StreamTelnetPrompt prompt = new StreamTelnetPrompt(new Profile(), telnetData, io);
			assertEquals("Login: testuser\nhage>", prompt.login());
			prompt.close();
		} finally {
			server.close();
		}
	}

	/**
	 * Only telnet_user_name has a value, which the stub echoes back; every other key returns null,
	 * and asking for all properties throws.
	 */
	private static class Profile implements NodeProfile {
		public InetAddress getInetAddress() {
			return null;
		}

		public String getProperty(String key) {
			return key.equals("telnet_user_name") ? "testuser" : null;
		}

		public Map<String, String> getAllProperties() {
			throw new UnsupportedOperationException();
		}
	}
}
