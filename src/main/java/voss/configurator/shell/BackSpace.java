/*
 * Token for a backspace key press; accept dispatches it to visitBackSpace.
 */
package voss.configurator.shell;

public class BackSpace implements Code{
	public void accept(CodeVisitor visitor) {
		visitor.visitBackSpace(this);
	}
}
