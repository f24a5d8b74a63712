/*
 * A DataStore that holds nothing: save, load, writes, clear and locking do nothing, get always
 * returns null and size returns 0, so a loop bounded by size never calls get.
 */
package voss.configurator.document;

import java.io.IOException;

import org.w3c.dom.Document;

import voss.configurator.document.datastore.DataStore;

public class NullDataStore implements DataStore {

  public void save() throws IOException {
    
  }

  
  public void load() throws IOException {

  }

  
  public Document get(int index) {
    return null;
  }

  
  public void set(int index, Document document) {
    
  }

  
  public void add(Document document) {
    
  }

  
  public int size() {
    return 0;
  }

  
  public void clear() {
    
  }

  
  public void lock() throws IOException {
    
  }

  
  public void unlock() throws IOException {
    
  }

}
