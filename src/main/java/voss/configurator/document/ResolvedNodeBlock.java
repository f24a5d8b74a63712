/*
 * Resolves a node block to the first Node in the data store whose name equals the block's name,
 * scanning the stored nodes in order; with no match it throws CannotResolveException.
 */
package voss.configurator.document;

public class ResolvedNodeBlock
	extends Resolved
{
	private final NodeBlock nodeBlock_;

	public ResolvedNodeBlock(NodeBlock nodeBlock, IpinfraDataStore dateStore)
	{
		super(dateStore);
		nodeBlock_ = nodeBlock;
	}

	public Node getNode()
		throws CannotResolveException
	{
		Node[] nodes = (Node[])dataStore_.get(Node.class);
		for(int i = 0 ; i < nodes.length ; i++) {
			if (nodes[i].getName().equals(nodeBlock_.getName())) return nodes[i];
		}
		throw new CannotResolveException("node定義が見つかりません。node_name=\"" + nodeBlock_.getName() + "\"");
	}
}
