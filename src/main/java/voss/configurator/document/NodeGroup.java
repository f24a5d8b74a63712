/*
 * Builds a group of node blocks from a node_group element and reorders them at run time. The
 * constructor requires the inherited sort logic to be a node-block sorter, checks the direct
 * children of the element, then wraps each node_block in a NodeBlock owned by this group. Both
 * sort and checkDefinition hand the work to that sorter, and sort also has the script rebuild its
 * root block list from the new order.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import voss.configurator.document.sort.NodeBlockSorter;
import voss.configurator.server.NodeBlockContext;

public class NodeGroup extends SortableBlockGroup {
  
  private static final long serialVersionUID = 1L;
  
  private List<NodeBlock> nodeBlocks_ = new ArrayList<NodeBlock>();
  private final NodeBlockSorter sorter_;
  
  public NodeGroup(Script script, Element element) throws DocumentException {
    super(element, script.getNodeBlockSequence());
    try {
      // A sort logic of any other kind fails this cast and is reported as a DocumentException that
      // names its class.
      sorter_ = (NodeBlockSorter)sortLogic_;
    } catch (ClassCastException e) {
      throw new DocumentException("node_group のソートロジックではありません：" + sortLogic_.getClass().getSimpleName());
    }
    childTagCheck(element);
    // getElementsByTagName returns node_block elements at any depth, in document order, not only
    // direct children.
    NodeList nodeList = element.getElementsByTagName("node_block");
    for (int i = 0; i < nodeList.getLength(); ++i) {
      nodeBlocks_.add(new NodeBlock(script, (Element) nodeList.item(i), this));
    }
    
  }

  
  private void childTagCheck(Element element) throws DocumentException {
    NodeList nodeList = element.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); ++i) {
      org.w3c.dom.Node node = nodeList.item(i);
      // Text nodes such as indentation whitespace are accepted. Any other node, an XML comment
      // included, must be an allowed tag or the constructor throws.
      if (node instanceof Text) {
        
      }
      else if (isAllowedTag(node.getNodeName())) {
        
      }
      else {
        throw new DocumentException("タグ[" + node.getNodeName() + "] は node_group 直下に書くことは出来ません。");
      }
    }
  }
  
  
  private boolean isAllowedTag(String tagName) {
    // matches needs the whole name to fit, so only the exact names node_block and argument pass;
    // node_blocks would fail.
    return tagName.matches("node_block|argument");
  }

  
  public List<NodeBlock> getNodeBlocks() {
    return nodeBlocks_;
  }
  

  public String getName() {
    return "ノードグループ" + groupNumber_ + " 投入順序確定";
  }

  
  public void sort(NodeBlockContext context, Script script) throws CommandContextException {
    // The sorter's result replaces the list before the script rebuilds its root blocks, so the
    // rebuild sees the new order.
    nodeBlocks_ = sorter_.sort(nodeBlocks_, arguments_, context);
    script.remakeRootBlockList(this);
  }

  
  public void checkDefinition(IpinfraDataStore ds) throws DocumentException {
    sorter_.check(this, ds);
  }


  public List<Stateful> getChildStatefuls() {
    // A fresh list is built on each call, so a caller that changes it leaves nodeBlocks_
    // untouched.
    List<Stateful> result = new ArrayList<Stateful>();
    for(NodeBlock each : nodeBlocks_) {
      result.add(each);
    }
    return result;
  }

}
