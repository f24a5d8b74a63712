/*
 * Predicate that decides whether one record belongs in a selection.
 */
package voss.configurator.document.table;

public interface Filter<T extends Record> {
    boolean isMatch(T t);
}
