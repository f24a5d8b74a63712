/*
 * Turns a raw byte stream into plain text one byte at a time: read pulls bytes from the wrapped
 * stream and feeds each to process, a state machine held in state_ and afterCR_, until a byte
 * comes out as data or the wrapped stream ends. Telnet command sequences and ANSI escape sequences
 * are consumed, nothing is returned for them and no reply is sent, and each line ending becomes
 * one LF. Because state_ persists between calls, a sequence split across reads is still removed.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.InputStream;

/**
 * AMS のセッションを 1 文字ずつ読むための入力ストリーム。
 * telnet のコマンド列(IAC ...)と ANSI のエスケープ列(ESC [ ... 終端文字、ESC と 1 文字)を捨て、
 * 行末(CR LF、CR NUL、CR 単独)を LF 1 文字にする。交渉には答えない。
 * 先読みはしない: CR を読んだ時点で LF を返し、直後の LF/NUL は次に読んだときに捨てる。
 */
public class ConfiguratorSuitableInputStream extends InputStream {
	/**
	 * ASCII ESC, which starts an ANSI escape sequence.
	 */
	private static final int ESC = 0x1b;

	private static final int STATE_DATA = 0;
	private static final int STATE_IAC = 1;
	private static final int STATE_OPTION = 2;
	private static final int STATE_SB = 3;
	private static final int STATE_SB_IAC = 4;
	private static final int STATE_ESC = 5;
	private static final int STATE_CSI = 6;

	private final InputStream in_;
	private int state_ = STATE_DATA;
	/** 直前が CR だった(続く LF/NUL を捨てる) */
	private boolean afterCR_ = false;

	public ConfiguratorSuitableInputStream(InputStream in) {
		in_ = in;
	}

	@Override
	public int read() throws IOException {
		for (;;) {
			int b = in_.read();
			if (b == -1) {
				return -1;
			}
			// process returns -1 for consumed bytes, so the loop blocks on the wrapped stream
			// until a data byte or end of stream; a command still open at end of stream yields
			// nothing.
			int data = process(b);
			if (data != -1) {
				return data;
			}
		}
	}

	private int process(int b) {
		switch (state_) {
		case STATE_DATA:
			// The flag is cleared by whatever byte follows a CR, so only that next byte is
			// checked; for "a\r\nb" the reads yield 'a', LF, 'b'.
			if (afterCR_) {
				afterCR_ = false;
				if (b == '\n' || b == 0) {
					return -1;
				}
			}
			if (b == Constants.IAC) {
				state_ = STATE_IAC;
				return -1;
			}
			if (b == ESC) {
				state_ = STATE_ESC;
				return -1;
			}
			if (b == '\r') {
				afterCR_ = true;
				return '\n';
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
				state_ = STATE_OPTION;
				return -1;
			case Constants.SB:
				state_ = STATE_SB;
				return -1;
			default:
				// Two-byte commands such as NOP or GA leave nothing behind.
				state_ = STATE_DATA;
				return -1;
			}
		case STATE_OPTION:
			state_ = STATE_DATA;
			return -1;
		case STATE_SB:
			if (b == Constants.IAC) {
				state_ = STATE_SB_IAC;
			}
			return -1;
		case STATE_SB_IAC:
			// A doubled IAC inside a subnegotiation is payload; any other byte after IAC, normally
			// SE, ends it.
			state_ = (b == Constants.IAC) ? STATE_SB : STATE_DATA;
			return -1;
		case STATE_ESC:
			// A lone ESC also swallows the one byte after it, so ESC '7' yields nothing.
			state_ = (b == '[') ? STATE_CSI : STATE_DATA;
			return -1;
		case STATE_CSI:
			// 引数(0x20-0x3F)を読み飛ばし、終端文字(0x40-0x7E)で終わる
			if (b >= 0x40 && b <= 0x7e) {
				state_ = STATE_DATA;
			}
			return -1;
		default:
			throw new IllegalStateException();
		}
	}
}
