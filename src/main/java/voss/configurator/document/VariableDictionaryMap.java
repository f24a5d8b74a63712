/*
 * Read-only Map view over a variable dictionary, where get asks the dictionary each time and turns
 * an undefined variable into null.
 */
package voss.configurator.document;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * VariableDictionary を Map として見せる。値は get のたびに辞書から引く。
 * 辞書に無い名前は null(未定義)になる。辞書は列挙できないので entrySet は空。
 */
public class VariableDictionaryMap<K, V> extends AbstractMap<K, V> {

	private final VariableDictionary dictionary_;

	public VariableDictionaryMap(VariableDictionary dictionary) {
		dictionary_ = dictionary;
	}

	@SuppressWarnings("unchecked")
	public V get(Object key) {
		try {
			return (V) dictionary_.getValue((String) key);
		} catch (UndefinedVariableException e) {
			return null;
		}
	}

	public boolean containsKey(Object key) {
		// Answers through get, so a name whose lookup yields null also counts as absent.
		return get(key) != null;
	}

	public Set<Entry<K, V>> entrySet() {
		return Collections.emptySet();
	}
}
