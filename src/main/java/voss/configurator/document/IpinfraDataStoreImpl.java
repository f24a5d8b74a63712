/*
 * Keeps an in-memory list of IpinfraDocument records that is loaded from and saved to a DataStore,
 * and serves that list both locally and over RMI. load rebuilds the list from the DataStore,
 * adding a ScriptIDSequence when the store is empty, and then runs each document's load check.
 * save writes the list back unless the instance is read-only. get scans the list by type, while
 * getTable builds a filtered table once per requested class and caches it in tableCache_. add,
 * remove, load and copyFrom clear that cache so it is rebuilt from the new contents. addCarefully
 * rejects Script primary-key clashes and Node name/alias clashes before adding, and the
 * ...FromRemote methods forward to the local methods.
 */
package voss.configurator.document;

import java.io.IOException;
import java.lang.reflect.Array;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.User;
import voss.configurator.document.datastore.DataStore;
import voss.configurator.document.remote.RemoteIpinfraDataStore;
import voss.configurator.document.table.Identifier;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.table.Record;
import voss.configurator.document.table.RemoteTable;
import voss.configurator.document.table.Table;
import voss.configurator.document.table.TableImpl;

/**
 * Ipinfraがもつデータストアの実装。
 * RMI によるリモートアクセス可能
 */
public class IpinfraDataStoreImpl extends UnicastRemoteObject
		implements RemoteIpinfraDataStore, IpinfraDataStore {

	private static final long serialVersionUID = 1L;

	/** このクラスのロガー */
    private static final Log log_ = LogFactory.getLog( IpinfraDataStore.class );

	/**
	 * 格納する IpinfraDocument がリスト形式で入った DataStore
	 */
	private final DataStore dataStore_;
	
	/**
	 * テーブルフィルタに適用させるレコードリスト
	 * すべてのテーブルは、このレコードリストを参照する。
	 */
	private List<IpinfraDocument> recordList_ = new LinkedList<IpinfraDocument>();

	/**
	 * Set by cloneAsReadonly through setReadonly; while true, save throws IOException instead of
	 * touching the DataStore.
	 */
	private boolean isReadonly_ = false;
	
	/**
	 * Only keeps the DataStore; the record list stays empty until load or copyFrom fills it.
	 */
	public IpinfraDataStoreImpl (DataStore dataStore) throws RemoteException {
		dataStore_ = dataStore;
	}

	/**
	 * データストアにあるデータをすべて読み込み、テーブルを再構築する。
	 * データストアにデータがなかった場合には、
	 * デフォルトのスクリプト ID 管理テーブルを自動的に作成する。<br>
	 * 読み込まれたデータのロード後健全性チェックが行われる。
	 * @throws IOException
	 *
	 */
	public synchronized void load(User user) throws IOException, DocumentException {
		// The cache is cleared here and again by createRecordSet after the list is replaced, so no
		// table built from the previous contents is returned.
		tableCache_.clear();
		dataStore_.load();
		createRecordSet();
		// The CheckResult is not used here: a failed check is only logged by checkLoad, and load
		// still completes.
		checkLoad(user);
        log_.info( "document loaded : " + recordList_.size() );

	}
	/**
	 * 指定されたデータストアの内容をクローンする
	 */
	public synchronized void copyFrom(IpinfraDataStore src) {
		// Adds references to the source's documents into this instance's own list rather than
		// adopting the source list; the cache is cleared because its tables were built from the
		// old contents.
		recordList_.clear();
		recordList_.addAll(src.getRecordList());
		tableCache_.clear();
	}

	/**
	 * Returns the live list, not a copy; cloneAsReadonly fills the new instance through it.
	 */
	public List<IpinfraDocument> getRecordList() {
		return recordList_;
	}
	
	/**
	 * すべてのデータを健全性チェック。データエラーがあれば失敗の結果を返す。
	 * 
	 * @param user
	 */
	public synchronized CheckResult checkLoad(User user) {
		// Stops at the first document whose check fails and returns a result wrapping that failure
		// and the document's text; success is returned only when every document passes or the list
		// is empty.
		for (Iterator<IpinfraDocument> i = recordList_.iterator(); i.hasNext();) {
			IpinfraDocument document = i.next();
			CheckResult result = document.checkLoad(new CheckContext(this, user));
			if (! result.isSuccess()) {
                log_.error("ロード失敗: " + document.getDocument().getDocumentElement().getTagName()
                		+ " cause: " + result.getMessage());
                if (result.getThrowable() != null) {
                	log_.debug("詳細", result.getThrowable());
                }
				return new CheckResult(result, document.toString());

			}
		}
		
		return new CheckResult();
	}

	public synchronized void save() throws IOException {
		// A read-only instance leaves the shared DataStore untouched.
		if (isReadonly_) {
			throw new IOException("Cannot save datastore for readonly.");
		} else {
		
			// Clearing first and re-adding each document's DOM makes the store mirror recordList_
			// exactly, in list order, before it is persisted.
			dataStore_.clear();
			for (Iterator<IpinfraDocument> i = recordList_.iterator(); i.hasNext();) {
				IpinfraDocument r = i.next();
				dataStore_.add(r.getDocument());
			}
			dataStore_.save();
		}
	}

	private void createRecordSet() {
		// A new list replaces the old one, so a list obtained earlier through getRecordList keeps
		// the old contents.
		recordList_ = new LinkedList<IpinfraDocument>();

		// The ScriptIDSequence goes into recordList_ only, not into dataStore_, so it reaches
		// storage on the next save.
		if (dataStore_.size() == 0) {
			log_.debug("createMetaDocument");
			createMetaDocument();
		} else {
			log_.debug("not createMetaDocument");
		}
		
		for (int i = 0; i < dataStore_.size(); i++) {
			try {
				// A document the factory rejects is logged and skipped, so the list can hold fewer
				// entries than the store.
				recordList_.add(IpinfraDocumentFactory.create(dataStore_.get(i), this));
			} catch (DocumentException e) {
				log_.error("load failed", e);
			}
		}
		tableCache_.clear();
	}

	
	/**
	 * Keyed by the Class passed to getTable; add and remove drop the entry keyed by the document's
	 * runtime class.
	 */
	private Map<Class<? extends Record>, Table<? extends Record>> tableCache_
		= new HashMap<Class<? extends Record>, Table<? extends Record>>();
	
	private void createMetaDocument() {
		// スクリプトIDシーケンス
		recordList_.add(new ScriptIDSequence());
	}
	
	public synchronized boolean contains(IpinfraDocument document) {
		return recordList_.contains(document);
	}

	public synchronized void add(IpinfraDocument document) {
		// Removing an equal document first makes add act as a replace: the document appears once,
		// at the end of the list.
		remove(document);	// 存在していたら削除して上書きする
		recordList_.add(document);
		
		if (tableCache_.containsKey(document.getClass())) {
			tableCache_.remove(document.getClass());
		}
	}

	public synchronized void addCarefully(IpinfraDocument document) throws DuplicatedException {
		if (document instanceof Script) {
			// A Script whose primary key is null or empty skips the duplicate scan. Example: an
			// existing script has key "A"; a new one with "A" throws, and one with "" is added.
			if (document.getPrimaryKey() != null && !document.getPrimaryKey().equals("")) {
				for (IpinfraDocument doc : get(Script.class)) {
					if (document.getPrimaryKey().equals(doc.getPrimaryKey())) {
						log_.debug("primary key duplicated." + "(" + doc.getPrimaryKey() + ")");
						throw new DuplicatedException("primary key が重複しています。");
					}
				}
			}
		} else if (document instanceof Node) {
			validateNodeKeyUnique(document);
		}
		
		add(document);	// チェックで例外を投げなければ、登録する。
	}
	
	/**
	 * 検証対象ノードのエイリアス／ノード名と
	 * 既存のノードのエイリアスまたはノード名とが１つでも重複している場合、
	 * エラー（通知例外を投げる）となる。
	 * ノード名／エイリアスから引き当てるときに特定できないため。
	 *  
	 * @param document
	 * @throws IdentifierDuplicatedException
	 */
	private void validateNodeKeyUnique(IpinfraDocument document)
		throws IdentifierDuplicatedException {
		// Each existing node is compared with the new one; one with the same name counts as the
		// node itself and is skipped, so re-adding a name with new aliases passes.
		Node node = (Node) document;
		Table<Node> t = getTable(Node.class);
		for (Node each : t.list()) {
			// 自分のノード名が、別ノード (each) のエイリアスと重複（ノード名は実際には一意なので注意）
			if (each.getAliasList().contains(node.getIdentifier()) 
			 && ! (each.getName().equals(node.getName()))) {
				throw new IdentifierDuplicatedException(
						  "ノード名 \"" + node.getName()
						+ "\" が、ノード \"" + each.getName() + "\" のエイリアスと重複しています。");
			}
			// 自分のエイリアスが、別ノード (each) のノード名（エイリアス＆ノード名）と重複
			for (Identifier alias : node.getAliasList()) {
				// getKeyList covers the existing node's name and aliases. Example: a new node2
				// with alias node1, or with alias alias1, clashes with node1/alias1.
				if (each.getKeyList().contains(alias)
				 && ! each.getName().equals(node.getName())) { // 同名ノードは自分自身なので対象外
					throw new IdentifierDuplicatedException(
							  "エイリアス \"" + alias + "\" が、ノード \"" + each.getName()
							+ "\" のノード名またはエイリアスと重複しています。");
				}
			}
		}
	}

	public synchronized boolean remove(IpinfraDocument document) {
		// The cache entry is dropped only when a document equal to the argument was actually
		// removed.
		if (recordList_.remove(document)) {
			synchronized (tableCache_) {
				if (tableCache_.containsKey(document.getClass())) {
					tableCache_.remove(document.getClass());
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Array.newInstance gives the array the requested component type, so callers may cast the
	 * result to, for example, Script[]; a type outside IpinfraDocument makes the cast fail with
	 * ClassCastException.
	 */
	public synchronized IpinfraDocument[] get(Class type) {
		List<IpinfraDocument> result = new ArrayList<IpinfraDocument>();
		for(Iterator<IpinfraDocument> i = recordList_.iterator(); i.hasNext();) {
			IpinfraDocument r = i.next();
			if (type.isInstance(r)) {
				result.add(r);
			}
		}
		IpinfraDocument[] array = (IpinfraDocument[]) Array.newInstance(type, result.size());
		return result.toArray(array);
	}

	public IpinfraDocument[] getFromRemote(Class type) throws RemoteException {
		return this.get(type);
	}
	
	/**
	 * Builds the table from the current list on the first request for a class, then returns that
	 * same TableImpl until add, remove, copyFrom or load clears the entry.
	 */
	public synchronized <T extends Record> TableImpl<T> getTable(Class<T> type) {
		if (! tableCache_.containsKey(type)) {
			List<T> result = new ArrayList<T>();
			for (Iterator i = recordList_.iterator(); i.hasNext();) {
				IpinfraDocument r = (IpinfraDocument) i.next();
				if (type.isInstance(r)) {
					result.add((T) r);
				}
			}
			try {
				tableCache_.put(type, new TableImpl<T>(result, type));
			} catch (RemoteException e) {
				throw new IllegalStateException(e);	// ありえない
			}
		}
		return (TableImpl<T>) tableCache_.get(type);
	}

	/**
	 * Hands remote callers the same cached table that getTable returns locally.
	 */
	public synchronized <T extends Record> RemoteTable<T> getRemoteTable(Class<T> type) throws RemoteException {
		return getTable(type);
	}

	
	/**
	 * Returns the first record of the type. If there is none, a non-Singleton type throws
	 * NotFoundRecordException, and a Singleton type gets a default instance from its no-arg
	 * constructor, appended to the list just obtained.
	 */
	public synchronized <T extends Record> T getOne(Class<T> type)
		throws NotFoundRecordException {
		Table<T> table = getTable(type);
		List<T> list = table.list();
		if (list.size() == 0) {
			// 単一レコードで無い場合は例外を投げる
			if (! Singleton.class.isAssignableFrom(type)) {
				throw new NotFoundRecordException(type.getName());
			} else {
				// シングルトンだったらレコードが単なる未定義。デフォルトの状態を返す。
				try {
					list.add(type.newInstance());
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return list.get(0);

	}
	public <T extends Record> T getOneFromRemote(Class<T> type)
		throws NotFoundRecordException, RemoteException {
		return this.getOne(type);
	}

	/**
	 * Chooses the Resolved wrapper by the runtime type of target; any other type raises
	 * IllegalArgumentException.
	 */
	public Resolved getResolved(Object target) throws DocumentException {
		if (target instanceof NodeBlock) {
			return new ResolvedNodeBlock((NodeBlock) target, this);
		} else if (target instanceof LayerBlock) {
			return new ResolvedLayerBlock((LayerBlock) target, this);
		} else if (target instanceof DeviceIdentifier) {
			return new ResolvedDeviceIdentifier((DeviceIdentifier) target, this);
		} else {
			throw new IllegalArgumentException(
					"target type " + target.getClass() + " is unknown resoleved type");
		}
	}

	/**
	 * このデータストアの内容をコピーして、読み込み専用のデータストアを作成する。
	 * 取り出したデータストアを save しようとすると、例外が返る。
	 */
	public synchronized IpinfraDataStore cloneAsReadonly() {
		// The copy shares the same DataStore but holds its own list of the same document objects,
		// so a later load here does not change it, and its table cache starts empty.
		IpinfraDataStoreImpl result;
		try {
			result = new IpinfraDataStoreImpl(this.dataStore_);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);	// ありえない
		}
		result.getRecordList().addAll(this.recordList_);
		// Read-only blocks only save; add and remove still change the copy's list.
		result.setReadonly(true);
		return result;
	}

	public void setReadonly(boolean b) {
		isReadonly_ = b;
	}
}
