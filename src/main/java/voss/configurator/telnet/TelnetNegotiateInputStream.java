/*
 * Strips telnet commands from a byte stream and answers option negotiation; read, read(byte[]) and
 * available all feed raw bytes through the same process state machine, so a command split across
 * calls is still handled. Completed WILL, WONT, DO and DONT go to negotiate, which tracks each
 * option in four 256-entry flag arrays and writes replies to out_; completed subnegotiations go to
 * subnegotiation, which fills termInfo_. Subclasses choose which options to accept and may open
 * requests with requestLocal and requestRemote, whose pending flags let negotiate recognise the
 * peer's answer and not reply to it again.
 */
package voss.configurator.telnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * telnet のコマンド列(IAC ...)を取り除いて読み、相手のオプション要求に out で答える入力ストリーム。
 * IAC IAC はデータの 0xFF になる。相手から届いた端末種別(TTYPE IS)と
 * ウィンドウの大きさ(NAWS)は getTelnetTermInfo() に入る。
 * <p>
 * 先読みはしない: read は手元にある分だけを返し、元のストリームから返す分以上は取らない。
 * available() だけは、届いている交渉バイトを処理してデータ 1 バイトを預かることがある。
 * <p>
 * このクラス自身はどのオプションも受け入れない。受け入れる側の方針はサブクラスが
 * acceptLocal/acceptRemote で決める。
 */
public class TelnetNegotiateInputStream extends InputStream {
	private static final Log log_ = LogFactory.getLog(TelnetNegotiateInputStream.class);

	/**
	 * Parser states; state_ persists between calls.
	 */
	private static final int STATE_DATA = 0;
	private static final int STATE_IAC = 1;
	private static final int STATE_OPTION = 2;
	private static final int STATE_SB = 3;
	private static final int STATE_SB_IAC = 4;

	protected final InputStream in_;
	protected final OutputStream out_;
	private final TelnetTermInfo termInfo_ = new TelnetTermInfo();

	private int state_ = STATE_DATA;
	/**
	 * The verb byte waiting for its option byte.
	 */
	private int verb_;
	/**
	 * Subnegotiation payload after IAC SB, with a doubled IAC stored once; reset at each SB.
	 */
	private final ByteArrayOutputStream sb_ = new ByteArrayOutputStream();
	/** available() が預かったデータバイト(-1 はなし) */
	private int held_ = -1;

	/** こちら側で有効なオプション */
	private final boolean[] localOn_ = new boolean[256];
	/** 相手側で有効なオプション */
	private final boolean[] remoteOn_ = new boolean[256];
	/** こちらから WILL を送って返事待ち */
	private final boolean[] localAsked_ = new boolean[256];
	/** こちらから DO を送って返事待ち */
	private final boolean[] remoteAsked_ = new boolean[256];

	public TelnetNegotiateInputStream(InputStream in, OutputStream out) {
		in_ = in;
		out_ = out;
	}

	public TelnetTermInfo getTelnetTermInfo() {
		return termInfo_;
	}

	@Override
	public int read() throws IOException {
		// A byte held by available() comes first so data order is kept.
		if (held_ != -1) {
			int result = held_;
			held_ = -1;
			return result;
		}
		for (;;) {
			int b = in_.read();
			if (b == -1) {
				return -1;
			}
			int data = process(b);
			if (data != -1) {
				return data;
			}
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		int first = read();
		if (first == -1) {
			return -1;
		}
		b[off] = (byte) first;
		int n = 1;
		// 2 バイト目以降は届いている分だけ
		while (n < len && in_.available() > 0) {
			int raw = in_.read();
			if (raw == -1) {
				break;
			}
			int data = process(raw);
			if (data != -1) {
				b[off + n++] = (byte) data;
			}
		}
		return n;
	}

	@Override
	public int available() throws IOException {
		// Bytes that turn out to be commands are processed and discarded; with IAC NOP 'a' already
		// arrived, the loop consumes all three, holds 'a' and returns 1.
		while (held_ == -1 && in_.available() > 0) {
			int raw = in_.read();
			if (raw == -1) {
				// EOF: 次の read は待たずに -1 を返す
				return 1;
			}
			held_ = process(raw);
		}
		return held_ == -1 ? 0 : 1;
	}

	@Override
	public void close() throws IOException {
		in_.close();
	}

	/**
	 * 1 バイトを処理し、データならその値を、telnet コマンドの一部なら -1 を返す。
	 */
	private int process(int b) throws IOException {
		switch (state_) {
		case STATE_DATA:
			if (b == Constants.IAC) {
				state_ = STATE_IAC;
				return -1;
			}
			return b;
		case STATE_IAC:
			switch (b) {
			case Constants.IAC:
				state_ = STATE_DATA;
				return Constants.IAC;
			case Constants.WILL:
			case Constants.WONT:
			case Constants.DO:
			case Constants.DONT:
				verb_ = b;
				state_ = STATE_OPTION;
				return -1;
			case Constants.SB:
				sb_.reset();
				state_ = STATE_SB;
				return -1;
			default:
				// NOP, GA, AYT など 2 バイトのコマンドは捨てる
				log_.debug("receive IAC " + Constants.toString((byte) b));
				state_ = STATE_DATA;
				return -1;
			}
		case STATE_OPTION:
			// The state resets before negotiate, so a failing reply write still leaves the parser
			// expecting data.
			state_ = STATE_DATA;
			negotiate(verb_, b);
			return -1;
		case STATE_SB:
			if (b == Constants.IAC) {
				state_ = STATE_SB_IAC;
			} else {
				sb_.write(b);
			}
			return -1;
		case STATE_SB_IAC:
			if (b == Constants.IAC) {
				sb_.write(b);
				state_ = STATE_SB;
			} else {
				// SE 以外で終わった壊れた副交渉も、ここで終わりとする
				state_ = STATE_DATA;
				subnegotiation(sb_.toByteArray());
			}
			return -1;
		default:
			throw new IllegalStateException();
		}
	}

	private void negotiate(int verb, int option) throws IOException {
		log_.debug("receive IAC " + Constants.toString((byte) verb) + Constants.toString((byte) option));
		// 状態が変わるときだけ答える(RFC 854 の応答ループ回避)
		switch (verb) {
		case Constants.DO:
			// Already enabled: no reply. Accepted: a DO answering our own WILL needs nothing back,
			// otherwise WILL is sent. Refused: WONT is sent.
			if (localOn_[option]) {
				return;
			}
			if (acceptLocal(option)) {
				localOn_[option] = true;
				if (localAsked_[option]) {
					localAsked_[option] = false;
				} else {
					send(Constants.WILL, option);
				}
				localEnabled(option);
			} else {
				localAsked_[option] = false;
				send(Constants.WONT, option);
			}
			return;
		case Constants.DONT:
			// DONT also cancels our pending WILL; WONT goes out only if the option was on, so a
			// refused request gets no reply.
			localAsked_[option] = false;
			if (localOn_[option]) {
				localOn_[option] = false;
				send(Constants.WONT, option);
			}
			return;
		case Constants.WILL:
			// Mirrors the DO case for the peer's options, answering with DO or DONT.
			if (remoteOn_[option]) {
				return;
			}
			if (acceptRemote(option)) {
				remoteOn_[option] = true;
				if (remoteAsked_[option]) {
					remoteAsked_[option] = false;
				} else {
					send(Constants.DO, option);
				}
				remoteEnabled(option);
			} else {
				remoteAsked_[option] = false;
				send(Constants.DONT, option);
			}
			return;
		case Constants.WONT:
			// Mirrors DONT: DONT is sent only when a peer option is switched off.
			remoteAsked_[option] = false;
			if (remoteOn_[option]) {
				remoteOn_[option] = false;
				send(Constants.DONT, option);
			}
			return;
		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * 相手の副交渉。端末種別(TTYPE IS)とウィンドウの大きさ(NAWS)を記録する。
	 */
	protected void subnegotiation(byte[] data) throws IOException {
		if (data.length < 1) {
			return;
		}
		// The payload starts with the option code; TTYPE IS carries the terminal name from byte 2
		// on.
		int option = data[0] & 0xff;
		if (option == Constants.OPT_TTYPE && data.length >= 2 && (data[1] & 0xff) == Constants.TTYPE_IS) {
			termInfo_.setTerminalType(new String(data, 2, data.length - 2, "US-ASCII"));
			log_.debug("terminal type: " + termInfo_.getTerminalType());
		} else if (option == Constants.OPT_NAWS && data.length >= 5) {
			// NAWS sends width and height as 16-bit big-endian pairs; bytes 0, 80, 0, 24 give 80
			// by 24.
			termInfo_.setWindowSize(((data[1] & 0xff) << 8) | (data[2] & 0xff),
					((data[3] & 0xff) << 8) | (data[4] & 0xff));
			log_.debug("window size: " + termInfo_.getWidth() + "x" + termInfo_.getHeight());
		}
	}

	/** 相手の DO option に WILL で答えるなら true */
	protected boolean acceptLocal(int option) {
		// Refuses every option unless overridden.
		return false;
	}

	/** 相手の WILL option に DO で答えるなら true */
	protected boolean acceptRemote(int option) {
		return false;
	}

	/** こちら側のオプションが有効になった */
	protected void localEnabled(int option) throws IOException {
	}

	/** 相手側のオプションが有効になった */
	protected void remoteEnabled(int option) throws IOException {
	}

	/** こちらからオプションを申し出る(IAC WILL option) */
	protected void requestLocal(int option) throws IOException {
		// Sends WILL only when the option is neither on nor already requested, so repeated calls
		// send one request.
		if (!localOn_[option] && !localAsked_[option]) {
			localAsked_[option] = true;
			send(Constants.WILL, option);
		}
	}

	/** 相手にオプションを求める(IAC DO option) */
	protected void requestRemote(int option) throws IOException {
		if (!remoteOn_[option] && !remoteAsked_[option]) {
			remoteAsked_[option] = true;
			send(Constants.DO, option);
		}
	}

	protected void send(int verb, int option) throws IOException {
		log_.debug("send IAC " + Constants.toString((byte) verb) + Constants.toString((byte) option));
		// Locking out_ keeps each three-byte command whole against other writers that lock the
		// same stream.
		synchronized (out_) {
			out_.write(new byte[] { (byte) Constants.IAC, (byte) verb, (byte) option });
			out_.flush();
		}
	}

	/**
	 * IAC SB option data IAC SE を送る。data 中の 0xFF は重ねる。
	 */
	protected void sendSubnegotiation(int option, byte[] data) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		buf.write(Constants.IAC);
		buf.write(Constants.SB);
		buf.write(option);
		for (int i = 0; i < data.length; i++) {
			buf.write(data[i]);
			// Example: data {0xFF} goes out as IAC SB option 0xFF 0xFF IAC SE, so the peer does
			// not read the 0xFF as a command.
			if ((data[i] & 0xff) == Constants.IAC) {
				buf.write(Constants.IAC);
			}
		}
		buf.write(Constants.IAC);
		buf.write(Constants.SE);
		synchronized (out_) {
			out_.write(buf.toByteArray());
			out_.flush();
		}
	}
}
