/*
 * Row with a primary identifier, aliases, and their combined lookup keys.
 */
package voss.configurator.document.table;

import java.util.Collection;

public interface Record {

    Identifier getIdentifier();

    Collection<Identifier> getAliasList();

    Collection<Identifier> getKeyList();

}
