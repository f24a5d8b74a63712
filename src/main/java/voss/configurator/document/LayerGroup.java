/*
 * Builds a group of LayerBlocks from a layer_group element. The base class is given the element
 * and the script's layer block sequence, and supplies sortLogic_, arguments_ and groupNumber_. The
 * sort logic must be a LayerBlockSorter, and every layer_block under the element becomes a
 * LayerBlock tied to this group and the given node block. sort reorders the blocks with the
 * context and arguments, then has the script rebuild its root block list from this group.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import voss.configurator.document.sort.LayerBlockSorter;
import voss.configurator.server.NodeBlockContext;

/**
 * A layer_group element. Its layer_block elements become LayerBlocks, and the group's sorter can
 * reorder them.
 */
public class LayerGroup extends SortableBlockGroup {

	private static final long serialVersionUID = 1L;

	private List<LayerBlock> layerBlocks_ = new ArrayList<LayerBlock>();
	private final LayerBlockSorter sorter_;

	public LayerGroup(Script script, NodeBlock nodeBlock, Element element) throws DocumentException {
		super(element, script.getLayerBlockSequence());
		try {
			// A sort logic of another kind becomes a DocumentException that names its class.
			sorter_ = (LayerBlockSorter) sortLogic_;
		} catch (ClassCastException e) {
			throw new DocumentException("layer_group のソートロジックではありません：" + sortLogic_.getClass().getSimpleName());
		}
		childTagCheck(element);
		// getElementsByTagName searches all descendants, not only direct children, and returns
		// them in document order.
		NodeList nodeList = element.getElementsByTagName("layer_block");
		for (int i = 0; i < nodeList.getLength(); ++i) {
			layerBlocks_.add(new LayerBlock((Element) nodeList.item(i), nodeBlock, this));
		}
	}

	/**
	 * Only text, layer_block and argument may sit directly under layer_group.
	 */
	private void childTagCheck(Element element) throws DocumentException {
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); ++i) {
			org.w3c.dom.Node node = nodeList.item(i);
			if (node instanceof Text) {
				continue;
			}
			// The whole name must match, so a tag such as layer_blocks is rejected. An XML comment
			// is not Text and its node name is #comment, so it fails here too.
			if (!node.getNodeName().matches("layer_block|argument")) {
				throw new DocumentException("タグ[" + node.getNodeName() + "] は layer_group 直下に書くことは出来ません。");
			}
		}
	}

	public List<LayerBlock> getLayerBlocks() {
		return layerBlocks_;
	}

	public String getName() {
		return "レイヤグループ" + groupNumber_ + " 投入順序確定";
	}

	public void sort(NodeBlockContext context, Script script) throws CommandContextException {
		// The field is replaced by the sorter's result; the script then rebuilds its root block
		// list from this group so that the new order takes effect.
		layerBlocks_ = sorter_.sort(layerBlocks_, arguments_, context);
		script.remakeRootBlockList(this);
	}

	public void checkDefinition(IpinfraDataStore ds) throws DocumentException {
		sorter_.check(this, ds);
	}

	public List<Stateful> getChildStatefuls() {
		// A new empty list on each call.
		return new ArrayList<Stateful>();
	}
}
