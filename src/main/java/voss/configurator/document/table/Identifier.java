/*
 * Key for records, compared by graded match level or by wildcard.
 */
package voss.configurator.document.table;

import java.io.Serializable;

public interface Identifier extends Serializable {
    int getMatchLevel(Identifier other);

    boolean equalsWildCard(Object target);
}
