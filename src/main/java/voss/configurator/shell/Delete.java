/*
 * Token for a delete key press, dispatched to visitDelete.
 */
package voss.configurator.shell;

public class Delete implements Code{
	public void accept(CodeVisitor visitor) {
		visitor.visitDelete(this);
	}
}
