/*
 * Flattens a collection of command sequences into one list by appending each element's commands in
 * the collection's iteration order. Every element is cast to CommandSequence.
 */
package voss.configurator.document;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 複数のCommandSequenceを連結したコマンド列
 *
 */
public class CollectionCommandSequence implements CommandSequence {
	private Collection collection_;

	/**
	 * @param collection CommandSequenceのコレクション
	 */
	public CollectionCommandSequence(Collection collection) {
		collection_ = collection;
	}

	public List<Command> getCommands() {
		Vector<Command> result = new Vector<Command>();

		Iterator i = collection_.iterator();
		while(i.hasNext()) {
			result.addAll(((CommandSequence)i.next()).getCommands());
		}
		return result;
	}
}
