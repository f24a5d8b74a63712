/*
 * Base class that holds the data store its subclasses resolve against.
 */
package voss.configurator.document;

public class Resolved {
  
  protected IpinfraDataStore dataStore_;
  
  public Resolved(IpinfraDataStore dataStore) {
    dataStore_ = dataStore;
  }
}
