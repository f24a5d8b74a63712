/*
 * Lookup contract over records keyed by Identifier: exact-key, highest-match-level and wildcard
 * lookups, plus filtering, listing and iteration. A failed single-record lookup raises
 * NotFoundRecordException or AmbiguousException.
 */
package voss.configurator.document.table;

import java.util.Iterator;
import java.util.List;

public interface Table<T extends Record> {
    
    Iterator<T> iterator();

    T getMaxMatch(Identifier id) throws AmbiguousException, NotFoundRecordException;
    Record getMaxMatchMoreThan0Level(Identifier id) throws AmbiguousException, NotFoundRecordException;
    
    List<T> getMatch(Identifier id);

    T get(Identifier id) throws NotFoundRecordException;
    List<T> getWildCardMatch(Identifier id);
    
    
    int size();

    List<T> list();

    List<T> select(Filter<T> filter);



}
