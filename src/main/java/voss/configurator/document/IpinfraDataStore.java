package voss.configurator.document;

import java.io.IOException;
import java.util.List;

import voss.configurator.aaa.User;
import voss.configurator.document.table.Table;

public interface IpinfraDataStore {

	/**
	 * FileDataStoreTest loads with a PrivilegedUser before calling getTable.
	 */
	public void load(User u) throws IOException, DocumentException;

	/**
	 * target 内容を自身にコピーする。
	 * @param target
	 */
	public void copyFrom(IpinfraDataStore target);
	
    public CheckResult checkLoad(User u);

	public void save() throws IOException;

	public boolean contains(IpinfraDocument document);
	/**
	 * Unlike addCarefully, add declares no DuplicatedException, so a duplicate identifier is not
	 * reported through it.
	 */
	public void add(IpinfraDocument document);

	/**
	 * 設定ファイル間の重複識別子をチェックするadd 
	 * @param document
	 * @throws DuplicatedException 
	 */
	public void addCarefully(IpinfraDocument document) throws DuplicatedException;

	public boolean remove(IpinfraDocument document);
	
	/**
	 * Get all documents.
	 * 
	 * @param documentClass
	 * @return documents collected by IpinfraDataStore
	 */
	public IpinfraDocument[] get(Class documentClass);


    /**
     * Record のテーブルを取得する。
     * @param documentClass
     * @return table 
     */
    public <T extends voss.configurator.document.table.Record> Table<T> getTable(Class<T> documentClass);

    /**
     * 
     * @param documentClass
     * @throws voss.configurator.document.table.NotFoundRecordException documentClass のTableが読み込まれていない場合
     */
    public <T extends voss.configurator.document.table.Record> T getOne(Class<T> documentClass)
            throws voss.configurator.document.table.NotFoundRecordException;
    
    public Resolved getResolved(Object Key) throws DocumentException;
    
    /**
     * The returned store is a separate, read-only one.
     */
    public IpinfraDataStore cloneAsReadonly();
    
    public List<IpinfraDocument> getRecordList();
    

}
