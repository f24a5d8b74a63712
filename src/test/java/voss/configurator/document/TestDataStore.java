/*
 * In-memory DataStore for tests. Documents are kept in a list, while save, load, lock and unlock
 * do nothing.
 */
package voss.configurator.document;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import voss.configurator.document.datastore.DataStore;

public class TestDataStore implements DataStore {

    private List<Document> list = new ArrayList<Document>();

    public void save() throws IOException {

    }

    public void load() throws IOException {

    }

    /**
     * An out-of-range index throws IndexOutOfBoundsException from the list.
     */
    public Document get(int index) {
        return list.get(index);
    }

    /**
     * Replacing is unsupported, so tests can only append documents or clear them.
     */
    public void set(int index, Document document) {
        throw new UnsupportedOperationException();
    }

    public void add(Document document) {
        list.add(document);
    }

    public int size() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    public void lock() throws IOException {
    }

    public void unlock() throws IOException {
    }

}
