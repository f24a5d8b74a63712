/*
 * Turns one token into the bytes echoed back to the terminal: accept calls a visit method, which
 * stores the array that getBytes then returns.
 */
package voss.configurator.shell;

public class CodeByteEncoder implements CodeVisitor {

	/**
	 * Holds only the last visited token's bytes; null until a visit runs.
	 */
	private byte[] bytes;

	public void visitCharacter(CharacterByte character) {
		bytes = new byte[]{0x1b, 0x5b, 0x40, character.ch }; 
	}

	public void visitCorsorMove(CursorMove cursorMove) {
		// 1:上 2:下 3:右 4:左
		switch(cursorMove.direction){
		case 1:
			bytes = new byte[]{0x1b, 0x5b, 0x41 };
			break;
		case 2:
			bytes = new byte[]{0x1b, 0x5b, 0x42 };
			break;
		case 3:
			bytes = new byte[]{0x1b, 0x5b, 0x43 };
			break;
		case 4:
			bytes = new byte[]{0x1b, 0x5b, 0x44 };
			break;
		// Directions other than 1 to 4 have no sequence and end with an IllegalStateException.
		default:
			// should not come.
			throw new IllegalStateException();
		}
	}

	public void visitBackSpace(BackSpace backSpace) {
		// Same bytes as a left move (direction 4), followed by the sequence visitDelete emits.
		bytes = new byte[]{0x1b, 0x5b, 0x44, 0x1b, 0x5b, 0x31, 0x50};
	}

	public void visitDelete(Delete delete) {
		bytes = new byte[]{0x1b, 0x5b, 0x31, 0x50};
	}

	public void visitEnter(Enter enter) {
		bytes = new byte[]{0x0d, 0x0a};
	}

	public byte[] getBytes() {
		return bytes;
	}
}
