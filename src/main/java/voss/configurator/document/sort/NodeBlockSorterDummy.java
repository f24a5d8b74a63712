/*
 * Pass-through sorter that returns the same list instance it received, in its original order, and
 * accepts any node group in check without reporting errors.
 */
package voss.configurator.document.sort;

import java.util.List;
import java.util.Map;

import voss.configurator.document.CommandContextException;
import voss.configurator.document.DocumentException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.NodeBlock;
import voss.configurator.document.NodeGroup;
import voss.configurator.server.NodeBlockContext;

public class NodeBlockSorterDummy implements NodeBlockSorter {

    private static final long serialVersionUID = 1L;

    public List<NodeBlock> sort(List<NodeBlock> list, Map<String, String> arg, NodeBlockContext context) throws CommandContextException {
        // No copy is made, so later changes to the result also affect the caller's input list.
        return list;
    }

    public void check(NodeGroup group, IpinfraDataStore testDs) throws DocumentException {
    }
}
