/*
 * Layered variable map for a child context. Writes go through to the parent as well as to the
 * child's own map, and reads prefer the child's values.
 */
package voss.configurator.interpreter;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 子 Context の変数一覧。書き込みは自身と親の両方に行い、読み出しは自身の値を優先する。
 */
public class ContextVariableMap extends AbstractMap<String, String> {

    private final Map<String, String> parent_;

    private final Map<String, String> own_ = new HashMap<String, String>();

    public ContextVariableMap(Map<String, String> parent) {
        parent_ = parent;
    }

    public String put(String key, String value) {
        // The parent is written first, and put returns the child's previous value, not the
        // parent's.
        parent_.put(key, value);
        return own_.put(key, value);
    }

    public String get(Object key) {
        if (own_.containsKey(key)) {
            return own_.get(key);
        }
        return parent_.get(key);
    }

    public boolean containsKey(Object key) {
        return own_.containsKey(key) || parent_.containsKey(key);
    }

    /**
     * 親と自身を合わせた一覧の写し。
     */
    public Set<Map.Entry<String, String>> entrySet() {
        // Own entries are put last so they override the parent's values in the snapshot.
        Map<String, String> result = new HashMap<String, String>(parent_);
        result.putAll(own_);
        return Collections.unmodifiableMap(result).entrySet();
    }
}
