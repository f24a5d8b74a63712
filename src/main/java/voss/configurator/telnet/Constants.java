/*
 * Holds the telnet command and option codes as ints, so they compare directly with the 0-255
 * values that InputStream.read returns, plus toString, which turns one such byte into a label for
 * log lines. Commands occupy 240-255 and the listed options lie in 0-39, so a single switch can
 * name both without clashes.
 */
package voss.configurator.telnet;

/**
 * telnet のコマンドとオプションのコード (RFC 854 ほか)。
 */
public class Constants {
	public static final int IAC = 255;
	public static final int DONT = 254;
	public static final int DO = 253;
	public static final int WONT = 252;
	public static final int WILL = 251;
	public static final int SB = 250;
	public static final int GA = 249;
	public static final int EL = 248;
	public static final int EC = 247;
	public static final int AYT = 246;
	public static final int AO = 245;
	public static final int IP = 244;
	public static final int BRK = 243;
	public static final int DM = 242;
	public static final int NOP = 241;
	public static final int SE = 240;

	/**
	 * Option codes, the byte that follows WILL, WONT, DO, DONT or SB.
	 */
	public static final int OPT_BINARY = 0;
	public static final int OPT_ECHO = 1;
	public static final int OPT_SGA = 3;
	public static final int OPT_STATUS = 5;
	public static final int OPT_TIMING_MARK = 6;
	public static final int OPT_TTYPE = 24;
	public static final int OPT_NAWS = 31;
	public static final int OPT_TSPEED = 32;
	public static final int OPT_LFLOW = 33;
	public static final int OPT_LINEMODE = 34;
	public static final int OPT_XDISPLOC = 35;
	public static final int OPT_NEW_ENVIRON = 39;

	/** TTYPE の副交渉: IS */
	public static final int TTYPE_IS = 0;
	/** TTYPE の副交渉: SEND */
	public static final int TTYPE_SEND = 1;

	/**
	 * Private constructor: only the static members are meant to be used.
	 */
	private Constants() {
	}

	/**
	 * ログ用に、コマンドまたはオプションのバイトを読める名前にする(後ろに空白を付ける)。
	 * 240 以上はコマンド名、それ未満は既知のオプション名、どちらでもなければ 10 進の値。
	 */
	public static String toString(byte b) {
		// Masks off sign extension so a Java byte maps to 0-255; (byte) 0xFB becomes 251 and
		// prints "WILL ", while an unlisted value such as 7 prints "7 ".
		int code = b & 0xff;
		String name;
		switch (code) {
		case IAC: name = "IAC"; break;
		case DONT: name = "DONT"; break;
		case DO: name = "DO"; break;
		case WONT: name = "WONT"; break;
		case WILL: name = "WILL"; break;
		case SB: name = "SB"; break;
		case GA: name = "GA"; break;
		case EL: name = "EL"; break;
		case EC: name = "EC"; break;
		case AYT: name = "AYT"; break;
		case AO: name = "AO"; break;
		case IP: name = "IP"; break;
		case BRK: name = "BRK"; break;
		case DM: name = "DM"; break;
		case NOP: name = "NOP"; break;
		case SE: name = "SE"; break;
		case OPT_BINARY: name = "BINARY"; break;
		case OPT_ECHO: name = "ECHO"; break;
		case OPT_SGA: name = "SGA"; break;
		case OPT_STATUS: name = "STATUS"; break;
		case OPT_TIMING_MARK: name = "TIMING-MARK"; break;
		case OPT_TTYPE: name = "TTYPE"; break;
		case OPT_NAWS: name = "NAWS"; break;
		case OPT_TSPEED: name = "TSPEED"; break;
		case OPT_LFLOW: name = "LFLOW"; break;
		case OPT_LINEMODE: name = "LINEMODE"; break;
		case OPT_XDISPLOC: name = "XDISPLOC"; break;
		case OPT_NEW_ENVIRON: name = "NEW-ENVIRON"; break;
		default: name = Integer.toString(code);
		}
		// The trailing space lets callers concatenate verb and option directly, giving for example
		// "DO ECHO ".
		return name + " ";
	}
}
