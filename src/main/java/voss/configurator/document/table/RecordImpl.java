/*
 * Holds a record's identifier and alias set, and lazily builds a key list of the identifier
 * followed by the aliases. A dirty flag, set by either setter, makes the next getKeyList call
 * rebuild that list.
 */
package voss.configurator.document.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RecordImpl implements Record, Serializable {

    private static final long serialVersionUID = 1L;
    private Identifier id_;
    private Set<Identifier> aliases_;
    private List<Identifier> keyList_ = null;
    /**
     * Starts true so that the first getKeyList call builds the list.
     */
    private boolean dirty_ = true;

    public RecordImpl() {
        this.id_ = null;
        this.aliases_ = Collections.emptySet();
    }

    public RecordImpl(Identifier id) {
        this.id_ = id;
        this.aliases_ = Collections.emptySet();
    }

    final public Identifier getIdentifier() {
        return id_;
    }

    public void setIdentifier(Identifier id) {
        this.id_ = id;
        dirty_ = true;
    }

    final public Collection<Identifier> getAliasList() {
        return this.aliases_;
    }

    public void setAliasList(Set<Identifier> aliases) {
        this.aliases_ = aliases;
        dirty_ = true;
    }

    @Override
    public boolean equals(Object target) {
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // RecordImpl; equality then rests on the identifier alone.
        if (target == null || this.getClass().equals(target.getClass()) == false) {
            return false;
        }
        Record rec = (Record)target;
        return this.id_.equals(rec.getIdentifier());
    }

    @Override
    public int hashCode() {
        return this.id_.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id_ + "]";
    }

    public Collection<Identifier> getKeyList() {
        // Rebuilds only after a setter has run; for example, id1 with alias1 yields [id1, alias1].
        if (dirty_) {
            this.keyList_ = new ArrayList<Identifier>();
            this.keyList_.add(this.getIdentifier());
            this.keyList_.addAll(this.getAliasList());
            dirty_ = false;
        }
        return keyList_;
    }
}
