package voss.configurator.document;

import voss.stub.device.TelnetDevice;

/**
 * テスト用の telnet デーモン。機器の代役(voss.stub.device.TelnetDevice)を 127.0.0.1 の 23 番で動かす。
 * 既定では、ログイン(root/hogehoge)の後、プロンプト "##PATH##&gt;"(##PATH## はカレントディレクトリ、
 * 最初は "/")で echo, cd などを受け付ける。telnet の交渉は送らない。
 */
public class TestTelnetD extends TelnetDevice {

	public TestTelnetD() {
		this(23);
	}

	/**
	 * @param port 待ち受けるポート(0 なら空いているポート、getPort() で分かる)
	 */
	public TestTelnetD(int port) {
		super(port);
		setHostname("localhost");
		setPrompt("##PATH##>");
		setUser("root", "hogehoge");
		setNegotiation(false);
	}
}
