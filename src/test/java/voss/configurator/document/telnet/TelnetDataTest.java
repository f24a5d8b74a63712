/*
 * Exercises TelnetData end to end: it parses a sample telnet_data file and checks the login and
 * identifier fields read from it. It then drives a StreamTelnetPrompt against a scripted fake
 * daemon over in-memory pipes. The daemon thread reads the client's lines one by one and answers
 * with prompts, so each login, command and logout step must come in exactly the order the script
 * expects. Failures in the daemon are stored and rethrown after the join.
 */
package voss.configurator.document.telnet;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import org.w3c.dom.Document;

import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.StreamTelnetPrompt;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.DeviceIdentifier;
import voss.configurator.interpreter.RegexType;
import voss.configurator.interpreter.Type;
import voss.configurator.telnet.IOStream;
import voss.configurator.telnet.MoreFilter;
import voss.configurator.telnet.ProxyIOStream;
import voss.configurator.telnet.TelnetSocket;

public class TelnetDataTest extends TestCase {
	private TelnetData telnetData_;

	public void test() throws Exception {
		Document document = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(
						new File(
								"test/voss/configurator/document/telnet/telnet_test_data.xml"));
		Map<String, Type> typeDictionary = new HashMap<String, Type>();
		typeDictionary.put("Prompt", new RegexType("Prompt", "[a-z]+"));
		typeDictionary.put("I/F", new RegexType("I/F", "[a-z]+"));
		telnetData_ = new TelnetData(document);
		// Must happen before login, because initialPromptState throws while the type dictionary is
		// null.
		telnetData_.setTypeDictionary(typeDictionary);
		assertEquals("Login:", telnetData_.getUserNameExpect());
		assertEquals("password:", telnetData_.getPasswordExpect());
		DeviceIdentifier deviceID = telnetData_.getDeviceIdentifier();
		assertEquals("Cisco", deviceID.getVenderName());
		assertEquals("Catos", deviceID.getOsName());
		assertEquals("\r", telnetData_.getNewLineCharacter());

		PipedInputStream inPipe = new PipedInputStream();
		PipedOutputStream outPipe = new PipedOutputStream();
		SampleTelnetDaemon daemon = new SampleTelnetDaemon(inPipe, outPipe);
		daemon.start();

		// The client-side stack is pipes, then telnet framing, then a filter that watches for the
		// more string encoded in the document's fixed encoding.
		IOStream io = new MoreFilter(new TelnetSocket(new ProxyIOStream(inPipe,
				outPipe, null)), telnetData_.getMoreString().getBytes(
				telnetData_.getCharacterEncoding()));
		TelnetPrompt telnetPrompt = new StreamTelnetPrompt(
				new SampleNodeProfile(), telnetData_, io);
		telnetPrompt.login();
		telnetPrompt.sendCommand("enable");
		telnetPrompt.sendCommand("config");
		telnetPrompt.sendCommand("config interface hige");
		telnetPrompt.logout();
		telnetPrompt.close();
		// Waits at most 10 seconds; a daemon still blocked is left behind as a daemon thread, and
		// any failure it recorded is rethrown.
		daemon.join(10000);
		if (daemon.failure_ != null)
			throw daemon.failure_;
	}

	private class SampleNodeProfile implements NodeProfile {

		/**
		 * No address is needed because the connection runs over pipes.
		 */
		public InetAddress getInetAddress() {
			return null;
		}

		/**
		 * Supplies the credentials that the daemon script asserts; any other key returns null.
		 */
		public String getProperty(String key) {
			if (key.equals("telnet_user_name"))
				return "testuser";
			if (key.equals("telnet_password"))
				return "hage";
			return null;
		}

		public Map<String, String> getAllProperties() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Reads what the client writes to outPipe through a new PipedInputStream connected to it, and
	 * replies through a PipedOutputStream connected to the client's inPipe.
	 */
	private class SampleTelnetDaemon extends Thread {
		private BufferedReader in_;
		private PrintWriter out_;
		private Error failure_;

		public SampleTelnetDaemon(PipedInputStream in, PipedOutputStream out)
				throws IOException {
			in_ = new BufferedReader(new InputStreamReader(
					new PipedInputStream(out)));
			out_ = new PrintWriter(new OutputStreamWriter(
					new PipedOutputStream(in)));
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				out_.print("this is sample telnet daemon\r");
				out_.print("Login: ");
				out_.flush();
				// Assertions here run on the daemon thread, so a failure is recorded and raised
				// inside test() after the thread is joined.
				assertEquals("testuser", in_.readLine());
				out_.print("password: ");
				out_.flush();
				assertEquals("hage", in_.readLine());
				out_.print("login succeeded!!!\r");
				out_.print("hage>");
				out_.flush();
				assertEquals("enable", in_.readLine());
				System.out.println("step");

				// enable brings a second password prompt, which the client must answer with the
				// same password.
				out_.print("password:");
				out_.flush();
				assertEquals("hage", in_.readLine());
				out_.print("hage#");
				out_.flush();
				assertEquals("config", in_.readLine());
				out_.print("hage(config)#");
				out_.flush();
				assertEquals("config interface hige", in_.readLine());
				out_.print("hage(config-if-hige)#");
				out_.flush();
				// Logout is expected to send exit three times, after which the daemon closes its
				// output.
				assertEquals("exit", in_.readLine());
				out_.print("hage#");
				out_.flush();
				assertEquals("exit", in_.readLine());
				out_.print("hage>");
				out_.flush();
				assertEquals("exit", in_.readLine());
				out_.close();
			} catch (IOException e) {
				// I/O errors become AssertionFailedError so that test() rethrows them like a
				// failed assertion.
				failure_ = new AssertionFailedError(e.toString());
			} catch (Error e) {
				failure_ = e;
			}
		}
	}
}
