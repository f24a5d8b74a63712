/*
 * Checks NodeLookupFilter in each match mode against the Node table of a test data store loaded
 * through LoaderTest. JUnit runs setUp before every test method, so each test starts from a
 * freshly loaded store. Each test adds its own nodes with addCarefully, then asserts how many
 * nodes select returns. The expected counts assume the loaded data contributes no key that the
 * patterns also match.
 */
package voss.configurator.document.filter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.LoaderTest;
import voss.configurator.document.Node;
import voss.configurator.document.NodeTest;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.table.Identifier;
import voss.configurator.document.table.Table;

public class NodeLookupFilterTest extends TestCase {

    private IpinfraDataStore ds;

    @Override
	public void setUp() throws Exception {
        this.ds = LoaderTest.getTestIpinfraDataStore(false);
    }

    /**
     * The loaded data alone holds no key equal to sampleAlias, so an exact lookup returns nothing.
     */
    public void testNotFound() throws Exception {
    	Table<Node> t = ds.getTable(Node.class);
    	List<Node> list = t.select(new NodeLookupFilter("sampleAlias", NodeLookupFilter.MATCH_FULL));
    	assertEquals(0, list.size());
    }


    public void test() throws Exception {
    	// The node built from NodeTest.createDocument() carries the sampleAlias key, so after
    	// adding it the same exact lookup finds one node.
    	Node node = new Node(NodeTest.createDocument());
    	ds.addCarefully(node);

    	Table<Node> t = ds.getTable(Node.class);
    	List<Node> list = t.select(new NodeLookupFilter("sampleAlias", NodeLookupFilter.MATCH_FULL));
    	assertEquals(1, list.size());
    }
    
    public void testMatchFull() throws Exception {
    	
    	Node node1 = new Node(NodeTest.createDocument("node1", "127.0.0.1"));
    	Node node2 = new Node(NodeTest.createDocument("node2", "127.0.0.2"));
    	
    	ds.addCarefully(node1);
    	ds.addCarefully(node2);
    	
    	Table<Node> t = ds.getTable(Node.class);
    	List<Node> list;
    	
    	//alias
    	list = t.select(new NodeLookupFilter("hoge", NodeLookupFilter.MATCH_FULL));
    	assertEquals(0, list.size());

    	//alias
    	list = t.select(new NodeLookupFilter("node", NodeLookupFilter.MATCH_FULL));
    	// Zero because node is only a prefix of node1 and node2, and MATCH_FULL compares whole
    	// strings; the same holds for 127.0.0. below.
    	assertEquals(0, list.size());
    	
    	//alias
    	list = t.select(new NodeLookupFilter("127.0.0.", NodeLookupFilter.MATCH_FULL));
    	assertEquals(0, list.size());

    	//name
    	list = t.select(new NodeLookupFilter("node1", NodeLookupFilter.MATCH_FULL));
    	// A name and its node's alias each find the same single node, as shown by the following
    	// lookups.
    	assertEquals(1, list.size());
    	assertEquals("node1", list.get(0).getName());

    	//alias
    	list = t.select(new NodeLookupFilter("127.0.0.1", NodeLookupFilter.MATCH_FULL));
    	assertEquals(1, list.size());
    	assertEquals("node1", list.get(0).getName());
    	
    	//name
    	list = t.select(new NodeLookupFilter("node2", NodeLookupFilter.MATCH_FULL));
    	assertEquals(1, list.size());
    	assertEquals("node2", list.get(0).getName());
    	
    	//alias
    	list = t.select(new NodeLookupFilter("127.0.0.2", NodeLookupFilter.MATCH_FULL));
    	assertEquals(1, list.size());
    	assertEquals("node2", list.get(0).getName());
    }

    public void testMatchPartial() throws Exception {
    	
    	Node node1 = new Node(NodeTest.createDocument("node1", "127.0.0.1"));
    	Node node2 = new Node(NodeTest.createDocument("node2", "127.0.0.2"));
    	
    	ds.addCarefully(node1);
    	ds.addCarefully(node2);
    	
    	Table<Node> t = ds.getTable(Node.class);
    	List<Node> list;
    	
    	//alias
    	list = t.select(new NodeLookupFilter("hoge", NodeLookupFilter.MATCH_PARTIAL));
    	assertEquals(0, list.size());

    	//alias
    	list = t.select(new NodeLookupFilter("node", NodeLookupFilter.MATCH_PARTIAL));
    	// node occurs inside both names, so a substring match selects both nodes.
    	assertEquals(2, list.size());

    	//name
    	list = t.select(new NodeLookupFilter("de1", NodeLookupFilter.MATCH_PARTIAL));
    	assertEquals(1, list.size());
    	assertEquals("node1", list.get(0).getName());

    	//alias
    	list = t.select(new NodeLookupFilter("0.1", NodeLookupFilter.MATCH_PARTIAL));
    	assertEquals(1, list.size());
    	assertEquals("node1", list.get(0).getName());
    	
    	//name
    	list = t.select(new NodeLookupFilter("de2", NodeLookupFilter.MATCH_PARTIAL));
    	assertEquals(1, list.size());
    	assertEquals("node2", list.get(0).getName());
    	
    	//alias
    	list = t.select(new NodeLookupFilter("127.0.0.2", NodeLookupFilter.MATCH_PARTIAL));
    	assertEquals(1, list.size());
    	assertEquals("node2", list.get(0).getName());
    }

    public void testMatchRegex() throws Exception {
    	
    	Node node1 = new Node(NodeTest.createDocument("node1", "127.0.0.1"));
    	Node node2 = new Node(NodeTest.createDocument("node2", "127.0.0.2"));

    	Set<Identifier> aliases = new HashSet<Identifier>();
    	aliases.add(new StringIdentifier("127.0.0.2"));
    	aliases.add(new StringIdentifier("127.0.0.3"));
        node2.setAliasList(aliases);
        
    	ds.addCarefully(node1);
    	ds.addCarefully(node2);
    	
    	Table<Node> t = ds.getTable(Node.class);
    	List<Node> list;
    	
    	//alias
    	list = t.select(new NodeLookupFilter("hoge", NodeLookupFilter.MATCH_REGEX));
    	assertEquals(0, list.size());

    	//alias
    	list = t.select(new NodeLookupFilter("node[1|2]", NodeLookupFilter.MATCH_REGEX));
    	// [1|2] is a character class of 1, | and 2, so it matches node1 and node2 by name.
    	assertEquals(2, list.size());

    	//alias
    	list = t.select(new NodeLookupFilter("^n.*", NodeLookupFilter.MATCH_REGEX));
    	assertEquals(2, list.size());

    	//alias
    	list = t.select(new NodeLookupFilter("^o.*", NodeLookupFilter.MATCH_REGEX));
    	// ^ anchors at the start and no key begins with o, while unanchored patterns such as 127.*
    	// match anywhere.
    	assertEquals(0, list.size());

    	//alias
    	list = t.select(new NodeLookupFilter(".*", NodeLookupFilter.MATCH_REGEX));
    	assertEquals(2, list.size());

    	//alias
    	list = t.select(new NodeLookupFilter("127.*", NodeLookupFilter.MATCH_REGEX));
    	assertEquals(2, list.size());

    	//alias
    	list = t.select(new NodeLookupFilter(".*0.*", NodeLookupFilter.MATCH_REGEX));
    	assertEquals(2, list.size());

    	//alias
    	list = t.select(new NodeLookupFilter(".*0\\.1.*", NodeLookupFilter.MATCH_REGEX));
    	assertEquals(1, list.size());
    	assertEquals("node1", list.get(0).getName());

    	//name
    	list = t.select(new NodeLookupFilter("node2", NodeLookupFilter.MATCH_REGEX));
    	assertEquals(1, list.size());
    	assertEquals("node2", list.get(0).getName());
    	
    	//alias
    	list = t.select(new NodeLookupFilter("127.0.0.2", NodeLookupFilter.MATCH_REGEX));
    	assertEquals(1, list.size());
    	assertEquals("node2", list.get(0).getName());

    	//alias
    	list = t.select(new NodeLookupFilter("127.0.0.[1|3]", NodeLookupFilter.MATCH_REGEX));
    	assertEquals(2, list.size());

    	//alias
    	list = t.select(new NodeLookupFilter("127.0.0.[2|3]", NodeLookupFilter.MATCH_REGEX));
    	// After the dotted prefix, only node2's keys end in 2 or 3.
    	assertEquals(1, list.size());
    	assertEquals("node2", list.get(0).getName());
    	
    	//alias
    	list = t.select(new NodeLookupFilter(".*2$", NodeLookupFilter.MATCH_REGEX));
    	assertEquals(1, list.size());
    	assertEquals("node2", list.get(0).getName());

    	//alias
    	list = t.select(new NodeLookupFilter("^127.*", NodeLookupFilter.MATCH_REGEX));
    	assertEquals(2, list.size());
    }
    
}
