/*
 * Opens the connection to a node, either by running the external connector program with address
 * and port arguments through ExecuteIOStream, or by a plain Socket wrapped in ProxyIOStream. In
 * the socket case input goes through SocketInputStream, whose available() probes the socket so
 * that readers waiting on available(), such as InterruptableInputStream, also learn of end of
 * stream.
 */
package voss.configurator.telnet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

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
		// A null or empty connector means a direct TCP connection.
		if (externalConnector != null && externalConnector.length() > 0) {
			return new ExecuteIOStream(new String[] { externalConnector,
					addr.getHostAddress(), Integer.toString(port) });
		}
		log_.debug("connect " + addr + ":" + port);
		Socket socket = new Socket(addr, port);
		// The socket is passed as the resource so close shuts it and setTimeout reaches its
		// SO_TIMEOUT.
		return new ProxyIOStream(new SocketInputStream(socket), socket.getOutputStream(), socket);
	}

	/**
	 * ソケットの入力。相手が閉じたことは読まないと分からないので、available() は届いた分が無ければ
	 * 1 ミリ秒だけ読んでみて、読めた 1 バイト(または EOF)を次の read に残し 1 を返す。
	 * EOF では available() は 1、read は待たずに -1 を返す(available() を見て待つ読み手に EOF を知らせる)。
	 */
	private static class SocketInputStream extends FilterInputStream {
		private final Socket socket_;
		/** 読んでみた結果(-2 はなし、-1 は EOF) */
		private int next_ = -2;

		SocketInputStream(Socket socket) throws IOException {
			super(socket.getInputStream());
			socket_ = socket;
		}

		@Override
		public int read() throws IOException {
			int c = next_;
			if (c == -2) {
				return in.read();
			}
			// Once EOF has been seen next_ stays -1, so every later read returns -1 at once; a
			// held data byte is returned only once.
			next_ = c == -1 ? -1 : -2;
			return c;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// With a held byte, only that byte is returned, keeping it ahead of later socket data.
			if (next_ == -2 || len == 0) {
				return in.read(b, off, len);
			}
			int c = read();
			if (c == -1) {
				return -1;
			}
			b[off] = (byte) c;
			return 1;
		}

		@Override
		public int available() throws IOException {
			int n = in.available();
			if (next_ != -2 || n > 0) {
				return next_ == -2 ? n : n + 1;
			}
			int timeout = socket_.getSoTimeout();
			// The 1 ms probe temporarily replaces the caller's timeout, which the finally restores
			// even when the read fails.
			socket_.setSoTimeout(1);
			try {
				next_ = in.read();
				return 1;
			} catch (SocketTimeoutException e) {
				return 0;
			} finally {
				socket_.setSoTimeout(timeout);
			}
		}
	}
}
