/*
 * Identifier that matches everything: getMatchLevel returns 1 for any target, and equals and
 * equalsWildCard return true for any argument. All instances share hash code 0, so hash-based
 * collections treat them as one key.
 */
package voss.configurator.document;

import voss.configurator.document.table.Identifier;

/**
 * すべてのマッチングに一致する識別子を表すクラスです。
 */
public class UniqueIdentifier implements Identifier {

    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    public int getMatchLevel(final Identifier target) {
        return 1;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object target) {
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        return 0;
    }
    
    /**
     * @see voss.configurator.document.table.Identifier#equalsWildCard(java.lang.Object)
     */
    public boolean equalsWildCard(Object target) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return "unique";
    }
}
