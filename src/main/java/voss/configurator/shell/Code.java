/*
 * Common type of input tokens; each implementation calls its own visitor method.
 */
package voss.configurator.shell;

public interface Code {
	void accept(CodeVisitor visitor);
}
