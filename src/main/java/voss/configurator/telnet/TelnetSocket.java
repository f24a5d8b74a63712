/*
 * Wraps an IOStream as the client end of a telnet session. Reads go through
 * ClientNegotiateInputStream, which is handed the raw output so it can answer the node's option
 * requests itself. Writes go through LockedOutputStream, which locks that same raw stream object.
 * The optional TelnetTermInfo decides whether TTYPE and NAWS are offered, and supplies the values
 * that are sent.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ノードに対する telnet クライアント側。
 * 入力からは telnet のコマンド列を取り除き、ノードのオプション要求に答える
 * (相手のエコーと SGA は受け入れる)。TelnetTermInfo が与えられたときは、その端末種別と
 * ウィンドウの大きさを TTYPE/NAWS で伝える。出力はそのまま通す(CR の後に NUL は足さない)。
 */
public class TelnetSocket extends FilterIOStream {
	private final InputStream in_;
	private final OutputStream out_;

	public TelnetSocket(IOStream src) {
		this(src, null);
	}

	public TelnetSocket(IOStream src, TelnetTermInfo termInfo) {
		super(src);
		// The raw output is shared by both paths: the negotiating input stream writes its replies
		// to it directly, while user writes reach it through the locking wrapper.
		OutputStream raw = src.getOutputStream();
		out_ = new LockedOutputStream(raw);
		// termInfo is null when the one-argument constructor is used; acceptLocal then refuses
		// TTYPE and NAWS.
		in_ = new ClientNegotiateInputStream(src.getInputStream(), raw, termInfo);
	}

	@Override
	public InputStream getInputStream() {
		return in_;
	}

	@Override
	public OutputStream getOutputStream() {
		return out_;
	}

	private static class ClientNegotiateInputStream extends TelnetNegotiateInputStream {
		private final TelnetTermInfo userTerm_;

		ClientNegotiateInputStream(InputStream in, OutputStream out, TelnetTermInfo userTerm) {
			super(in, out);
			userTerm_ = userTerm;
		}

		@Override
		protected boolean acceptLocal(int option) {
			switch (option) {
			case Constants.OPT_SGA:
				return true;
			case Constants.OPT_TTYPE:
				return userTerm_ != null && userTerm_.getTerminalType() != null;
			case Constants.OPT_NAWS:
				return userTerm_ != null && userTerm_.getWidth() > 0 && userTerm_.getHeight() > 0;
			default:
				return false;
			}
		}

		@Override
		protected boolean acceptRemote(int option) {
			// Only the node's echo and suppress-go-ahead are accepted; every other option the node
			// offers to do is refused.
			return option == Constants.OPT_ECHO || option == Constants.OPT_SGA;
		}

		@Override
		protected void localEnabled(int option) throws IOException {
			if (option == Constants.OPT_NAWS) {
				int w = userTerm_.getWidth();
				int h = userTerm_.getHeight();
				// The NAWS payload is width then height, each a 16-bit big-endian number: 80x24
				// gives 0, 80, 0, 24. The byte casts keep only the low 16 bits of each value.
				sendSubnegotiation(Constants.OPT_NAWS, new byte[] { (byte) (w >> 8), (byte) w,
						(byte) (h >> 8), (byte) h });
			}
		}

		@Override
		protected void subnegotiation(byte[] data) throws IOException {
			// A TTYPE SEND request is answered with IS followed by the terminal name in US-ASCII.
			// Rechecking acceptLocal here keeps userTerm_ from being dereferenced when no terminal
			// type was given. Any other subnegotiation goes to the parent.
			if (data.length >= 2 && (data[0] & 0xff) == Constants.OPT_TTYPE
					&& (data[1] & 0xff) == Constants.TTYPE_SEND && acceptLocal(Constants.OPT_TTYPE)) {
				byte[] name = userTerm_.getTerminalType().getBytes("US-ASCII");
				byte[] is = new byte[name.length + 1];
				is[0] = Constants.TTYPE_IS;
				System.arraycopy(name, 0, is, 1, name.length);
				sendSubnegotiation(Constants.OPT_TTYPE, is);
			} else {
				super.subnegotiation(data);
			}
		}
	}

	/**
	 * 交渉の返事(読み込み側のスレッドが書く)と混ざらないよう、元の出力で同期して書く。
	 */
	private static class LockedOutputStream extends OutputStream {
		private final OutputStream out_;

		LockedOutputStream(OutputStream out) {
			out_ = out;
		}

		@Override
		public void write(int b) throws IOException {
			synchronized (out_) {
				out_.write(b);
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			synchronized (out_) {
				out_.write(b, off, len);
			}
		}

		@Override
		public void flush() throws IOException {
			synchronized (out_) {
				out_.flush();
			}
		}

		@Override
		public void close() throws IOException {
			out_.close();
		}
	}
}
