package voss.configurator.telnet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ノードへの TCP 接続。タイムアウト(ミリ秒)はソケットの SO_TIMEOUT になる。
 * externalConnector(ノードの external_connector)が指定されていれば、TCP の代わりに
 * そのプログラムを「プログラム アドレス ポート」で起動し、その標準入出力を接続とする。
 */
public class TelnetIOStream extends FilterIOStream {
	private static final Log log_ = LogFactory.getLog(TelnetIOStream.class);

	public TelnetIOStream(String externalConnector, InetAddress addr, int port) throws IOException {
		super(open(externalConnector, addr, port));
	}

	private static IOStream open(String externalConnector, InetAddress addr, int port) throws IOException {
		// 名前解決に失敗したアドレスは null で渡される
		if (addr == null) {
			throw new IOException("unknown host (port " + port + ")");
		}
		if (externalConnector != null && externalConnector.length() > 0) {
			return new ExecuteIOStream(new String[] { externalConnector,
					addr.getHostAddress(), Integer.toString(port) });
		}
		log_.debug("connect " + addr + ":" + port);
		Socket socket = new Socket(addr, port);
		return new ProxyIOStream(socket.getInputStream(), socket.getOutputStream(), socket);
	}
}
