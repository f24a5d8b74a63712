/*
 * Serves records held in a list, locally through Table and over RMI through RemoteTable, whose
 * methods delegate to the local ones. Lookups scan every key of every record as given by
 * getKeyList. Exact lookups compare keys with equals and wildcard lookups use equalsWildCard.
 * Best-match lookups first find the highest level any key reports for the requested identifier,
 * then collect the records that have a key at that level. A record is added once per matching key,
 * so one record can appear more than once in a result.
 */
package voss.configurator.document.table;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableImpl<T extends Record> extends UnicastRemoteObject implements Table<T>, RemoteTable<T> {

    private static final Log log_ = LogFactory.getLog(Table.class);
    private static final long serialVersionUID = 1L;
    /**
     * Kept as passed in, so later changes to the caller's list show up in every lookup.
     */
    protected final List<T> records_;
    /**
     * Used only to prefix identifiers in not-found messages; may be null.
     */
    private final Class<T> recordType_;

    public TableImpl(List<T> records, Class<T> recordType) throws RemoteException {
        // Exports this object for RMI, which is why the constructor can throw RemoteException.
        super();
        this.records_ = records;
        this.recordType_ = recordType;
    }

    public Iterator<T> iterator() {
        return records_.iterator();
    }

    public T getMaxMatch(Identifier id) throws AmbiguousException, NotFoundRecordException {
        // Example: if the keys report levels 0, 1 and 3 for id, level is 3 and only records with a
        // key at level 3 are kept; two such records raise AmbiguousException.
        int level = getMaxMatchLevel(id);
        List<T> result = getMatch(id, level);
        // An empty table gives level 0 and an empty result, so it ends here.
        if (result.size() == 0) {
            throw new NotFoundRecordException("id:" + getIDInfomation(id));
        }
        if (result.size() > 1) {
            throw new AmbiguousException("result number:" + result.size() + " id:" + id + " record_type:"
                    + getRecordType() + " match_level:" + level);
        }
        for (T value : result) {
            return value;
        }
        return null; // unexpected
    }

    public T getMaxMatchFromRemote(Identifier id) throws AmbiguousException, NotFoundRecordException, RemoteException {
        return getMaxMatch(id);
    }

    public Record getMaxMatchMoreThan0Level(Identifier id) throws AmbiguousException, NotFoundRecordException {
        int level = getMaxMatchLevel(id);
        // A best level of 0 is rejected before collecting, whereas getMaxMatch accepts level-0
        // records.
        if (level == 0) {
            throw new NotFoundRecordException("Not found id:" + getIDInfomation(id) + " (max match level=0)");
        }
        Collection<T> result = getMatch(id, level);
        if (result.size() > 1 || result.size() == 0) {
            throw new AmbiguousException("result number:" + result.size() + " id:" + id + " record_type:"
                    + getRecordType() + " match_level:" + level);
        }
        for (T record : result) {
            return record;
        }
        return null; // unexpected
    }

    private String getRecordType() {
        // Uses the class of the first record; an empty table gives "No record".
        for (T value : records_) {
            return value.getClass().getName();
        }
        return "No record";
    }

    private int getMaxMatchLevel(Identifier id) {
        // Starts at 0, so negative levels never win and an empty table yields 0.
        int result = 0;
        for (T record : records_) {
            for (Identifier key : record.getKeyList()) {
                int t = key.getMatchLevel(id);
                if (result < t) {
                    result = t;
                }
            }
        }
        return result;
    }

    private List<T> getMatch(Identifier id, int level) {
        List<T> result = new ArrayList<T>();
        for (T e : records_) {
            for (Identifier key : e.getKeyList()) {
                int t = key.getMatchLevel(id);
                if (level == t) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    public List<T> getMatch(Identifier id) {
        List<T> result = new ArrayList<T>();
        for (T e : records_) {
            for (Identifier key : e.getKeyList()) {
                if (key.equals(id)) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    public T get(Identifier id) throws NotFoundRecordException {
        // Returns the first match in list order; any further matches are not reported.
        List<T> list = getMatch(id);
        if (list.size() == 0) {
            throw new NotFoundRecordException(getIDInfomation(id));
        }
        return list.get(0);
    }

    public T getFromRemote(Identifier id) throws NotFoundRecordException, RemoteException {
        return get(id);
    }

    private String getIDInfomation(Identifier id) {
        // For example, RecordImpl(id1) when a type was given, otherwise just the identifier's
        // text.
        if (recordType_ != null) {
            return recordType_.getSimpleName() + "(" + id + ")";
        }
        return id.toString();
    }

    public List<T> getWildCardMatch(Identifier id) {
        List<T> result = new ArrayList<T>();
        for (T e : records_) {
            for (Identifier key : e.getKeyList()) {
                if (key.equalsWildCard(id)) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    public List<T> getWildCardMatchFromRemote(Identifier id) throws RemoteException {
        return this.getWildCardMatch(id);
    }

    public int size() {
        return records_.size();
    }

    public List<T> list() {
        // Returns the backing list itself, so changes made through it alter the table.
        return records_;
    }

    public List<T> select(Filter<T> filter) {
        List<T> result = new ArrayList<T>();
        // Keeps list order, and the filter runs once per record.
        for (T t : this.records_) {
            if (filter.isMatch(t)) {
                result.add(t);
            }
        }
        return result;
    }

    public List<T> selectFromRemote(Filter<T> filter) throws RemoteException {
        return select(filter);
    }

    public List<T> listFromRemote() throws RemoteException {
        return list();
    }

}
