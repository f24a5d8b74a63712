package voss.configurator.shell;

/**
 * Cursor key: direction 1 up, 2 down, 3 right, 4 left.
 */
public class CursorMove implements Code {
	final int direction;

	public CursorMove(int direction) {
		this.direction = direction;
	}

	public void accept(CodeVisitor visitor) {
		visitor.visitCorsorMove(this);
	}
}
