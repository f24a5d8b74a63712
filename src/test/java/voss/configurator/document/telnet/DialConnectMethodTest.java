package voss.configurator.document.telnet;

import java.io.File;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.StreamTelnetPrompt;
import voss.configurator.document.IpinfraDataStoreImpl;
import voss.configurator.document.Node;
import voss.configurator.document.TestDataStore;
import voss.configurator.interpreter.RegexType;
import voss.configurator.interpreter.Type;
import voss.configurator.telnet.IOStream;
import voss.stub.device.TelnetDevice;

/**
 * モデムに AT コマンドで発信し(javax.comm の代役の TCP と機器の代役のモデム側)、ノードにログインする。
 */
public class DialConnectMethodTest extends TestCase {

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public void testDialAndLogin() throws Exception {
		TelnetDevice device = new TelnetDevice(0);
		// 0 asks for a free modem port, read back through getModemPort() after start.
		device.setModemPort(0);
		device.start();
		System.setProperty("serialPort.dirtyReadTimeoutSec", "1");
		// modem1 is the port_id named in the TA document below.
		System.setProperty("javax.comm.port.modem1", "127.0.0.1:" + device.getModemPort());
		try {
			TestDataStore store = new TestDataStore();
			// The TA's vender, device, os name and os version attributes equal the values in node
			// n2.
			store.add(parse("<TA vender_name=\"Stub\" device_name=\"TelnetDevice\" os_name=\"Stub\" os_version=\"1.0\">"
					+ "<speed>9600</speed><bit_width>8</bit_width><parity>none</parity><stop_bit>1</stop_bit>"
					+ "<flow_control>none</flow_control><initial_command>z</initial_command>"
					+ "<connect_command>CONNECT 9600</connect_command><connect_wait>10</connect_wait>"
					+ "<port_id>modem1</port_id></TA>"));
			IpinfraDataStoreImpl ds = new IpinfraDataStoreImpl(store);
			ds.load(new PrivilegedUser());
			Node node = new Node(parse("<node name=\"n2\"><vender_name>Stub</vender_name>"
					+ "<device_name>TelnetDevice</device_name><os_name>Stub</os_name><os_version>1.0</os_version>"
					+ "<dial_number>0123</dial_number></node>"));
			// The cast holds only if the first connect method of the node is a dial one.
			DialConnectMethod method = (DialConnectMethod) node.getConnectMethods().get(0);
			// Loaded against ds before connect.
			method.load(ds);
			IOStream io = method.connect(false);

			TelnetData telnetData = new TelnetData(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("test/voss/configurator/document/telnet/telnet_device_test_data.xml")));
			Map<String, Type> types = new HashMap<String, Type>();
			// Prompt is matched as lowercase letters, which fits the device's prompt before its >
			// or # sign.
			types.put("Prompt", new RegexType("Prompt", "[a-z]+"));
			telnetData.setTypeDictionary(types);
			StreamTelnetPrompt prompt = new StreamTelnetPrompt(new Profile(), telnetData, io);
			assertTrue(prompt.login().endsWith("hage>"));
			assertTrue(prompt.sendCommand("enable").endsWith("hage#"));
			prompt.logout();
			prompt.close();
		} finally {
			device.close();
		}
	}

	/**
	 * Answers only telnet_user_name and telnet_password, with null for any other key.
	 * getInetAddress returns null because a dialled node has no address here, and getAllProperties
	 * throws, so the test fails if the login path calls it.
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
