/*
 * A table of Node records that can be searched by name.
 */
package voss.configurator.document;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import voss.configurator.document.table.TableImpl;

public class NodeTable extends TableImpl {

  private static final long serialVersionUID = 1L;

  public NodeTable(List records) throws RemoteException {
    super(records, voss.configurator.document.Node.class);
  }

  public Node getNode(String name) {
    // Linear scan that returns the first record whose name equals the argument exactly,
    // case-sensitive, or null when none matches.
    for (Iterator i = records_.iterator(); i.hasNext(); ) {
      Node node = (Node)i.next();
      if (node.getName().equals(name)) {
        return node; 
      }
    }
    return null;
  }
}
