/*
 * Runs TelnetData login and command exchange against a TelnetDevice stub that negotiates telnet
 * options and pages its output with --More--. setUp starts a fresh device on a free port, loads
 * the telnet data from an XML file and adds Prompt and IfName regex types. connect() stacks
 * TelnetIOStream, TelnetSocket and MoreFilter under a StreamTelnetPrompt. One test checks that
 * configuration made in one session is seen in the next; the other reaches the device through a
 * busy first address by way of AutoBackupTelnetPrompt.
 */
package voss.configurator.document.telnet;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.xml.sax.InputSource;

import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.StreamTelnetPrompt;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.Node;
import voss.configurator.interpreter.RegexType;
import voss.configurator.interpreter.Type;
import voss.configurator.telnet.IOStream;
import voss.configurator.telnet.MoreFilter;
import voss.configurator.telnet.TelnetIOStream;
import voss.configurator.telnet.TelnetSocket;
import voss.stub.device.TelnetDevice;

/**
 * TelnetData のログインとコマンド送信を、機器の代役(telnet の交渉と --More-- 付き)に対して行う。
 */
public class TelnetDataDeviceTest extends TestCase {
	private TelnetDevice device_;
	private TelnetData telnetData_;

	protected void setUp() throws Exception {
		// Port 0 lets the stub choose a free port, which getPort() later supplies to connect() and
		// to the node XML.
		device_ = new TelnetDevice(0);
		device_.start();
		telnetData_ = new TelnetData(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("test/voss/configurator/document/telnet/telnet_device_test_data.xml")));
		Map<String, Type> types = new HashMap<String, Type>();
		types.put("Prompt", new RegexType("Prompt", "[a-z]+"));
		types.put("IfName", new RegexType("IfName", "\\S+"));
		// The Prompt pattern [a-z]+ matches the stub hostname "hage" that the assertions look for.
		telnetData_.setTypeDictionary(types);
	}

	/**
	 * Each test gets its own device from setUp, so configuration written in one test does not
	 * carry into another.
	 */
	protected void tearDown() throws Exception {
		device_.close();
	}

	/**
	 * 設定を入れてログアウトし、次のセッションの show running-config (3 ページ) にそれが現れる。
	 */
	public void testLoginAndSendCommand() throws Exception {
		TelnetPrompt prompt = connect();
		String login = prompt.login();
		// 機器の送る telnet の交渉は取り除かれている
		assertEquals(login, -1, login.indexOf('\ufffd'));
		assertTrue(login, login.endsWith("hage>"));
		prompt.sendCommand("enable");
		prompt.sendCommand("configure terminal");
		assertTrue(prompt.sendCommand("interface FastEthernet0/3").endsWith("hage(config-if)#"));
		prompt.sendCommand("description uplink");
		prompt.logout();
		prompt.close();

		// A second session on the same device reads back the description set in the first, so the
		// stub keeps its configuration between connections.
		prompt = connect();
		prompt.login();
		assertTrue(prompt.sendCommand("enable").endsWith("hage#"));
		String config = prompt.sendCommand("show running-config");
		// The interface block must hold its default lines in order, with the added description
		// last.
		assertTrue(config, config.indexOf("interface FastEthernet0/3\n no ip address\n shutdown\n description uplink\n") >= 0);
		assertTrue(config, config.indexOf("interface FastEthernet0/12\n") >= 0);
		// With the output spread over several pages, no "More" text and a config ending at the
		// prompt show MoreFilter moved past each page marker and removed it.
		assertEquals(config, -1, config.indexOf("More"));
		assertTrue(config, config.endsWith("\nhage#"));
		prompt.logout();
		prompt.close();
	}

	/**
	 * 最初の接続先が backup_string を送ると次の接続先にログインし直し、以後のコマンドもそちらへ行く。
	 */
	public void testBackupConnect() throws Exception {
		// The busy stub shows the backup text in its logo and uses hostname "busy", so a "hage"
		// prompt can only come from the second address.
		TelnetDevice busy = new TelnetDevice(0);
		busy.setLogo("all lines in use, use the backup line");
		busy.setHostname("busy");
		busy.start();
		try {
			// The node lists two ip_address entries on loopback, each with its own port attribute:
			// first the busy stub, then the real device.
			Node node = new Node(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
					new InputSource(new StringReader("<node name=\"n1\"><vender_name/><device_name/><os_name/><os_version/>"
							+ "<ip_address port=\"" + busy.getPort() + "\">127.0.0.1</ip_address>"
							+ "<ip_address port=\"" + device_.getPort() + "\">127.0.0.1</ip_address></node>"))));
			AutoBackupTelnetPrompt prompt = new AutoBackupTelnetPrompt(node, new Profile(), telnetData_,
					AutoBackupTelnetPrompt.NOTCHECK_MAX_SESSION, null);
			// Allows 10 seconds, which covers the failed login on the busy stub plus the retry on
			// the device.
			prompt.setTimeout(10000);
			assertTrue(prompt.login().endsWith("hage>"));
			// The enable prompt "hage#" shows that commands after login go to the backup
			// connection, not to "busy".
			assertTrue(prompt.sendCommand("enable").endsWith("hage#"));
			prompt.logout();
			prompt.close();
		} finally {
			busy.close();
		}
	}

	private TelnetPrompt connect() throws IOException {
		// Raw telnet stream to the stub with a 10-second timeout; TelnetSocket handles the
		// negotiation above it, and MoreFilter removes the paging marker, given as bytes in the
		// data's character encoding.
		IOStream io = new TelnetIOStream(null, InetAddress.getByName("127.0.0.1"), device_.getPort());
		io.setTimeout(10000);
		io = new MoreFilter(new TelnetSocket(io),
				telnetData_.getMoreString().getBytes(telnetData_.getCharacterEncoding()));
		return new StreamTelnetPrompt(new Profile(), telnetData_, io);
	}

	/**
	 * Supplies only a telnet user name and password; every other key returns null.
	 */
	private static class Profile implements NodeProfile {
		public InetAddress getInetAddress() {
			return null;
		}

		public String getProperty(String key) {
			if (key.equals("telnet_user_name")) return "root";
			if (key.equals("telnet_password")) return "hogehoge";
			return null;
		}

		public Map<String, String> getAllProperties() {
			throw new UnsupportedOperationException();
		}
	}
}
