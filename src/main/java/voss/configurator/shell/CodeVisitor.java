/*
 * One callback per token kind, implemented by the line editor and by the echo encoder.
 */
package voss.configurator.shell;

public interface CodeVisitor {
	void visitCharacter(CharacterByte character);

	void visitCorsorMove(CursorMove cursorMove);

	void visitEnter(Enter enter);

	void visitBackSpace(BackSpace backSpace);

	void visitDelete(Delete delete);
}
