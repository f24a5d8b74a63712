/*
 * Identifier that wraps a single string. Equality, hashing and toString all go through that
 * string, so equal ids act as the same map key. The id must be non-null for equals and hashCode.
 */
package voss.configurator.document;

import java.io.Serializable;

public class StringIdentifier implements voss.configurator.document.table.Identifier, Serializable {

    private static final long serialVersionUID = 1L;

    private final String id_;

    public StringIdentifier(String id) {
        id_ = id;
    }

    public String getId() {
        return id_;
    }

    public int getMatchLevel(voss.configurator.document.table.Identifier target) {
        // Every target gets level 1, whatever its value or type.
        return 1;
    }

    @Override
    public boolean equals(Object target) {
        if (!(target instanceof StringIdentifier)) {
            return false;
        }
        StringIdentifier id = (StringIdentifier) target;
        return getId().equals(id.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * Wildcard matching falls back to plain equality, so only an identical StringIdentifier
     * matches.
     */
    public boolean equalsWildCard(Object o) {
        // TODO ワイルドマッチ処理を実装
        return this.equals(o);
    }

    public String toString() {
        return id_;
    }

}
