/*
 * Exercises IpinfraDataStoreImpl. One test loads XML into a file-backed store, clones it
 * read-only, and checks that the clone refuses save and keeps its records after the source reloads
 * an emptied store. The remaining tests pass pairs of Node documents through addCarefully,
 * checking which name/alias combinations are rejected and which nodes can then be found by
 * NodeLookupFilter.
 */
package voss.configurator.document;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.document.datastore.FileDataStore;
import voss.configurator.document.filter.NodeLookupFilter;

/**
 * DataStoreのテスト
 * ファイルから読みだしてファイルに格納する。
 */
public class IpinfraDataStoreTest extends TestCase {
	
	/**
	 * Loader writes the XML's records into the data file that FileDataStore then reads.
	 */
	public void testCloneAsReadOnly() throws Exception {
		File dsFile = new File("tmp/IpinfraDataStoreTest.dat");
		File testXMLFile = new File("test/voss/configurator" +
				"/document/deviceid_limitation_test_data.xml");
		Loader loader = new Loader(dsFile);
		loader.load(testXMLFile);
		
		IpinfraDataStore ds1 = new IpinfraDataStoreImpl(FileDataStore.newInstance(dsFile));
		ds1.load(new PrivilegedUser());
		
		IpinfraDataStore ds2= ds1.cloneAsReadonly();
		
		try {
			// ds2 のセーブはできない
			ds2.save();
			fail();
		} catch(IOException e) {
		}
		
		// さくじょ
		loader = new Loader(dsFile);
		// Removes the XML's records from the data file so the next load of ds1 finds none.
		loader.unload(testXMLFile);

		// Reloading gives ds1 a new list, while ds2 keeps the list it copied at clone time, hence
		// 0 versus 1 DeviceIDLimitation.
		ds1.load(new PrivilegedUser());
		
		// ds1 は、削除されているはずなので、無い。
		assertEquals(0, ds1.get(DeviceIDLimitation.class).length);

		// ds2は前の読み込みのまま [0]にデータがある
		assertEquals(1, ds2.get(DeviceIDLimitation.class).length);

		// Deletes the temporary data file so later runs start from an empty store.
		dsFile.delete();
	}
		
	public void testAddCarefully() throws Exception {
		// Different names sharing alias1: the second node's alias matches node1's keys, so it must
		// be rejected.
		Node node1 = new Node(NodeTest.createDocument("node1", "alias1"));
		Node node2 = new Node(NodeTest.createDocument("node2", "alias1"));
		
		IpinfraDataStore ds = LoaderTest.getTestIpinfraDataStore(false);
		ds.addCarefully(node1);
		
		try {
			ds.addCarefully(node2);
			fail();
		} catch (DuplicatedException e) {
			System.out.println(e.getMessage());
		}
	}

	public void testAddCarefully2() throws Exception {
		Node node1 = new Node(NodeTest.createDocument("node1", "alias1"));
		Node node2 = new Node(NodeTest.createDocument("node1", "alias2"));
		
		IpinfraDataStore ds = LoaderTest.getTestIpinfraDataStore(false);
		ds.addCarefully(node1);
		// Same name passes validation; the assertions show that alias1 then resolves to nothing
		// and alias2 to node1, so the second node took the first one's place.
		ds.addCarefully(node2);
		
		assertEquals(0, ds.getTable(Node.class).select(new NodeLookupFilter("alias1", 0)).size());
		assertEquals("node1", ((Node) ds.getTable(Node.class).select(new NodeLookupFilter("alias2", 0)).get(0)).getName());
	}

	public void testAddCarefully3() throws Exception {
		Node node1 = new Node(NodeTest.createDocument("node1", "alias1"));
		// The new node's name equals node1's alias, which the name-versus-alias check rejects.
		Node node2 = new Node(NodeTest.createDocument("alias1", "alias2"));
		
		IpinfraDataStore ds = LoaderTest.getTestIpinfraDataStore(false);
		ds.addCarefully(node1);
		try {
			ds.addCarefully(node2);
			fail();
		} catch (DuplicatedException e) {
			System.out.println(e.getMessage());
		}
	}

	public void testAddCarefully4() throws Exception {
		Node node1 = new Node(NodeTest.createDocument("node1", "alias1"));
		// The new node's alias equals node1's name, which the alias-versus-keys check rejects.
		Node node2 = new Node(NodeTest.createDocument("node2", "node1"));
		
		IpinfraDataStore ds = LoaderTest.getTestIpinfraDataStore(false);
		ds.addCarefully(node1);
		try {
			ds.addCarefully(node2);
			fail();
		} catch (DuplicatedException e) {
			System.out.println(e.getMessage());
		}
	}

	public void testAddCarefully5() throws Exception {
		Node node1 = new Node(NodeTest.createDocument("node1", "alias1"));
		Node node2 = new Node(NodeTest.createDocument("node2", "alias2"));
		
		IpinfraDataStore ds = LoaderTest.getTestIpinfraDataStore(false);
		ds.addCarefully(node1);
		// No name or alias overlaps, so both adds succeed; the test passes by throwing nothing.
		ds.addCarefully(node2);
	}

	
	public void testAddCarefullyMultiAlias() throws Exception {
		Node node1 = new Node(NodeTest.createDocument("node1", "alias1"));
		Document node2doc = NodeTest.createDocument("node2", "alias2");
		// A second alias element gives node2 the aliases alias2 and alias1; the added alias1
		// clashes with node1.
		Element el = node2doc.createElement("alias");
		el.setTextContent("alias1");
		node2doc.getDocumentElement().appendChild(el);
		Node node2 = new Node(node2doc);
		
		IpinfraDataStore ds = LoaderTest.getTestIpinfraDataStore(false);
		ds.addCarefully(node1);
		try {
			ds.addCarefully(node2);
			fail();
		} catch (DuplicatedException e) {
			System.out.println(e.getMessage());
		}
	}

	public void testAddCarefullyMultiAlias2() throws Exception {
		Node node1 = new Node(NodeTest.createDocument("node1", "alias1"));
		Document node2doc = NodeTest.createDocument("node2", "alias2");
		Element el = node2doc.createElement("alias");
		el.setTextContent("alias1");
		node2doc.getDocumentElement().appendChild(el);
		Node node2 = new Node(node2doc);
		
		IpinfraDataStore ds = LoaderTest.getTestIpinfraDataStore(false);
		ds.addCarefully(node2);
		try {
			// Reverse order of the previous test: node1's alias1 is found in node2's key list, so
			// node1 is rejected.
			ds.addCarefully(node1);
			fail();
		} catch (DuplicatedException e) {
			System.out.println(e.getMessage());
		}
	}

	public void testAddCarefullyMultiAlias3() throws Exception {
		Node node1 = new Node(NodeTest.createDocument("node1", "alias1"));
		Document node2doc = NodeTest.createDocument("node2", "alias2");
		Element el = node2doc.createElement("alias");
		// The extra alias is distinct, so both nodes are accepted and each of the three aliases
		// resolves to its own node.
		el.setTextContent("alias2-2");
		node2doc.getDocumentElement().appendChild(el);
		Node node2 = new Node(node2doc);

		IpinfraDataStore ds = LoaderTest.getTestIpinfraDataStore(false);
		ds.addCarefully(node1);
		ds.addCarefully(node2);
		assertEquals("node1", ((Node) ds.getTable(Node.class).select(new NodeLookupFilter("alias1", 0)).get(0)).getName());
		assertEquals("node2", ((Node) ds.getTable(Node.class).select(new NodeLookupFilter("alias2", 0)).get(0)).getName());
		assertEquals("node2", ((Node) ds.getTable(Node.class).select(new NodeLookupFilter("alias2-2", 0)).get(0)).getName());
		
	}
}
