/*
 * Declares a root block: stateful, and exposing its ordered list of command sequences.
 */
package voss.configurator.document;

import java.util.List;

public interface RootBlock extends Stateful {
	public List<CommandSequence> getCommandSequences();
}
