/*
 * Logs the telnet control sequences found in a byte stream without changing the stream. doFilter
 * passes each byte through a state machine that recognises IAC (255), the commands
 * WILL/WONT/DO/DONT followed by one option byte, and subnegotiation SB ... IAC SE. The matched
 * bytes are collected as text and logged at info level as one line each time a sequence completes.
 * The state lasts between calls on the same instance, so a sequence split over two buffers is
 * still joined. Ordinary data bytes seen while IDLE are ignored.
 */
package voss.configurator.accessmanagement.telnetproxy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.telnet.Constants;

public class Interceptor {

	private enum State {
		IDLE, // 通常状態
		IAC,
		IAC_SB, // SE以外のすべてのデータを詰め込む状態
		IAC_SE_EXPECTED, // SEを期待する状態
		IAC_NEGOTIATION // 下位コードを期待する状態(上位8bit確定)
	}

	private final Log log = LogFactory.getLog(Interceptor.class);

	/**
	 * Current position within a sequence; every instance starts in IDLE.
	 */
	private State state;
	private StringBuffer controlSequence = new StringBuffer();

	public Interceptor() {
		this.state = State.IDLE;
	}

	/**
	 * Single-byte form; only the low 8 bits of i are used.
	 */
	public void doFilter(int i) {
		byte tmp[] = new byte[1];
		tmp[0] = (byte) i;
		doFilter(tmp, 1);
	}

	public void doFilter(byte b[], int n) {

		for (int i = 0; i < n; i++) {
			// The mask makes bytes 0x80–0xFF compare as 128–255 instead of negative values.
			int ch = b[i] & 0x000000ff;

			// 状態に応じた処理を行う
			switch (this.state) {
			case IDLE:
				if (ch == 255) { // IAC
					controlSequence.append("IAC ");
					this.state = State.IAC;
				}
				break;
			case IAC:
				switch (ch) {
				case 251: // WILL
					controlSequence.append("WILL ");
					this.state = State.IAC_NEGOTIATION;
					break;
				case 252: // WONT
					controlSequence.append("WONT ");
					this.state = State.IAC_NEGOTIATION;
					break;
				case 253: // DO
					controlSequence.append("DO ");
					this.state = State.IAC_NEGOTIATION;
					break;
				case 254: // DONT
					controlSequence.append("DONT ");
					this.state = State.IAC_NEGOTIATION;
					break;
				case 250: // SB
					controlSequence.append("SB ");
					this.state = State.IAC_SB;
					break;
				// Any other byte after IAC, including a second 255, completes a two-byte sequence
				// that is logged at once.
				default:
					controlSequence.append(Constants.toString(b[i]));
					flushControlSequence();
					this.state = State.IDLE;
				}
				break;
			case IAC_SB:
				// Inside SB, an IAC first logs the body collected so far, then starts a new line.
				// For 255 250 24 1 255 240, one line holds "IAC SB " and the two body bytes, and a
				// second line reads "IAC SE".
				if (ch == 255) { // IAC
					flushControlSequence();
					controlSequence.append("IAC ");
					this.state = State.IAC_SE_EXPECTED;					
				} else {
					controlSequence.append(Constants.toString(b[i]));
				}
				break;				
			// Anything but SE after IAC inside a subnegotiation is appended, logged and dropped
			// back to IDLE.
			case IAC_SE_EXPECTED:
				if (ch == 240) { // SE
					controlSequence.append("SE");
					flushControlSequence();
					this.state = State.IDLE;
				} else {
					// 暫定処理：制御文字などと考えて吐き出す
					log.debug("broken control sequence.");
					controlSequence.append(Constants.toString(b[i]));
					flushControlSequence();
					this.state = State.IDLE;
				}
				break;
			case IAC_NEGOTIATION:
				// One option byte completes a negotiation; for example, 255 253 1 logs "IAC DO "
				// followed by that option byte's text.
				controlSequence.append(Constants.toString(b[i]));
				flushControlSequence();
				this.state = State.IDLE;
				break;
			}
		}
	}

	private void flushControlSequence() {
		log.info(controlSequence.toString());
		// Empties the buffer so the next sequence starts on a fresh line.
		controlSequence.delete(0, controlSequence.length());
	}
}
