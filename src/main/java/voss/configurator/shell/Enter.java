/*
 * Token for an end of line, dispatched to visitEnter.
 */
package voss.configurator.shell;

public class Enter implements Code{
	public void accept(CodeVisitor visitor) {
		visitor.visitEnter(this);
	}
}
