/*
 * Token carrying one raw input byte, dispatched to visitCharacter.
 */
package voss.configurator.shell;

public class CharacterByte implements Code{
	final byte ch;
	public CharacterByte(byte ch) {
		this.ch = ch;
	}
	
	public void accept(CodeVisitor visitor) {
		visitor.visitCharacter(this);		
	}
}
