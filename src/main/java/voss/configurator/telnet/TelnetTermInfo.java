/*
 * Plain holder that TelnetSocket reads. With the default type of null, TTYPE is not offered; with
 * the default width and height of 0, the window size is not sent.
 */
package voss.configurator.telnet;

/**
 * 利用者の端末の情報(端末種別とウィンドウの大きさ)。中継先の機器へそのまま伝える。
 */
public class TelnetTermInfo {
	private String terminalType;
	private int width;
	private int height;

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setWindowSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
