/*
 * Exercises TableImpl through the Table interface on small tables of three RecordImpl rows built
 * by helper methods. One table uses StringIdentifier ids id1 to id3 with aliases alias1 to alias3.
 * The other gives each row a new UniqueIdentifier id with the same aliases. The tests check
 * construction, iteration and list order, exact lookups by id and by alias, the row count, and how
 * matches multiply when every row's id matches the requested key.
 */
package voss.configurator.document.table;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

import voss.configurator.document.StringIdentifier;
import voss.configurator.document.UniqueIdentifier;

public class TableImplTest extends TestCase {

    
    /**
     * Passes as long as building the table, which exports it for RMI, throws nothing.
     */
    public void testTableImpl() throws Exception {
        newTable();
    }
    
    // have alias
    private Table<RecordImpl> newTable() throws RemoteException {
        // Rows are added in the order 1, 2, 3, which the order-based tests rely on.
        List<RecordImpl> list=new ArrayList<RecordImpl>();
        list.add(createRecord(1));
        list.add(createRecord(2));
        list.add(createRecord(3));
        Table<RecordImpl> t;
        t=new TableImpl<RecordImpl>(list, RecordImpl.class);
        return t;
    }

    // have alias
    private Table<RecordImpl> newTable2() throws RemoteException {
        // Same aliases as newTable, but the ids are UniqueIdentifier instances, whose matching
        // testGetMatch2 checks.
        List<RecordImpl> list=new ArrayList<RecordImpl>();
        list.add(createUniqueIdentifierRecord(1));
        list.add(createUniqueIdentifierRecord(2));
        list.add(createUniqueIdentifierRecord(3));
        Table<RecordImpl> t;
        t=new TableImpl<RecordImpl>(list, RecordImpl.class);
        return t;
    }
    
    
    private RecordImpl createRecord(int i) {
        RecordImpl rec = new RecordImpl(new StringIdentifier("id" + i));
        Set<Identifier> aliases = new HashSet<Identifier>();
        aliases.add(new StringIdentifier("alias" + i));
        // Setting the aliases marks the key list dirty, so lookups see both the id and the alias.
        rec.setAliasList(aliases);
        return rec;
    }

    private RecordImpl createUniqueIdentifierRecord(int i) {
        RecordImpl rec = new RecordImpl(new UniqueIdentifier());
        Set<Identifier> aliases = new HashSet<Identifier>();
        aliases.add(new StringIdentifier("alias" + i));
        rec.setAliasList(aliases);
        return rec;
    }
    
    public void testIterator() throws Exception {
        Table<RecordImpl> t=this.newTable();
        Iterator<RecordImpl> i=t.iterator();
        // Follows list order; these checks expect StringIdentifier's toString to give back the
        // wrapped text.
        assertEquals("id1",i.next().getIdentifier().toString());
        assertEquals("id2",i.next().getIdentifier().toString());
        assertEquals("id3",i.next().getIdentifier().toString());
    }
    

    
    
    public void testGetMatch() throws Exception {
        Table<RecordImpl> t=this.newTable();
        assertEquals("id1",t.getMatch(new StringIdentifier("id1")).get(0).getIdentifier().toString());
        // An alias lookup reaches the same row as an id lookup because getMatch scans every key
        // from getKeyList.
        assertEquals("id1",t.getMatch(new StringIdentifier("alias1")).get(0).getIdentifier().toString());
        assertEquals("id2",t.getMatch(new StringIdentifier("id2")).get(0).getIdentifier().toString());
        assertEquals("id2",t.getMatch(new StringIdentifier("alias2")).get(0).getIdentifier().toString());
        assertEquals("id3",t.getMatch(new StringIdentifier("id3")).get(0).getIdentifier().toString());
        assertEquals("id3",t.getMatch(new StringIdentifier("alias3")).get(0).getIdentifier().toString());
    }

    public void testGetMatch2() throws Exception {
        Table<RecordImpl> t=this.newTable2();
        // Each row's UniqueIdentifier id is expected to equal any requested identifier, so the
        // first result is row 1's id, which prints as unique.
        assertEquals("unique",t.getMatch(new StringIdentifier("id1")).get(0).getIdentifier().toString());
        assertEquals("unique",t.getMatch(new StringIdentifier("alias1")).get(0).getIdentifier().toString());
        assertEquals("unique",t.getMatch(new StringIdentifier("id2")).get(0).getIdentifier().toString());
        assertEquals("unique",t.getMatch(new StringIdentifier("alias2")).get(0).getIdentifier().toString());
        assertEquals("unique",t.getMatch(new StringIdentifier("id3")).get(0).getIdentifier().toString());
        assertEquals("unique",t.getMatch(new StringIdentifier("alias3")).get(0).getIdentifier().toString());
        assertEquals("unique",t.getMatch(new StringIdentifier("なんでもいい")).get(0).getIdentifier().toString());
        // A string that is neither an id nor an alias still matches all three rows through their
        // ids, giving 3 results.
        assertEquals(3,t.getMatch(new StringIdentifier("なんでもいい")).size());
        // alias1 matches all three ids plus row 1's alias, so row 1 appears twice, giving 4
        // results.
        assertEquals(4,t.getMatch(new StringIdentifier("alias1")).size());
    }
    
    public void testGet() throws Exception {
        Table<RecordImpl> t=this.newTable();
        assertEquals("id1",t.get(new StringIdentifier("id1")).getIdentifier().toString());
        // get returns the first match, so an alias gives the row that owns it.
        assertEquals("id1",t.get(new StringIdentifier("alias1")).getIdentifier().toString());
        assertEquals("id2",t.get(new StringIdentifier("id2")).getIdentifier().toString());
        assertEquals("id2",t.get(new StringIdentifier("alias2")).getIdentifier().toString());
        assertEquals("id3",t.get(new StringIdentifier("id3")).getIdentifier().toString());
        assertEquals("id3",t.get(new StringIdentifier("alias3")).getIdentifier().toString());
    }
    
    public void testSize() throws Exception {
        Table<RecordImpl> t=this.newTable();
        // Counts rows, not keys: three rows with two keys each still give 3.
        assertEquals(3,t.size());
    }
    
    public void testList() throws Exception {
        Table<RecordImpl> t=this.newTable();
        List<RecordImpl> l=t.list();
        // list hands back the rows in insertion order.
        assertEquals("id1",l.get(0).getIdentifier().toString());
        assertEquals("id2",l.get(1).getIdentifier().toString());
        assertEquals("id3",l.get(2).getIdentifier().toString());
    }
}
