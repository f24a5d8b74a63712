/*
 * Keeps an ordered list of DOM documents in memory and persists them to a single text file, one
 * serialized document after another, separated by a fixed boundary string. save() and load() each
 * take a reentrant lock on a sibling .lock file. They then run every document through the
 * DocumentFilter chosen in newInstance: an ElementCryptFilter when the encryption system
 * properties point to an existing element list, otherwise a NopFilter. get, set, add, size and
 * clear touch only the in-memory list. Changes reach the file only on save(), and a new instance
 * stays empty until load() is called.
 */
package voss.configurator.document.datastore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * インスタンスの操作を内部のメモリに対して行い、
 * saveにより、それを永続化します。
 *
 */
public class FileDataStore implements DataStore {
	/**
	 * 暗号化対象要素のリストを記載したファイルを示すシステムプロパティ。
	 */
    private static final String KNOWLEDGE_NODE_ENCRYPTION_TARGET_ELEMENT_LIST =
	    "knowledge.node.encryptionTargetElementList";

	/**
	 * 暗号化対象要素を暗号化するためのパスワード。
	 */
    private static final String KNOWLEDGE_NODE_ENCRYPTION_KEY =
	    "knowledge.node.encryptionKey";

    private static final Log log_ = LogFactory.getLog(FileDataStore.class);

    /**
     * ノード間の区切り文字列。
     * ノードがDOMでは一つのノードとして作られている。
     */
    private static final String BOUNDARY = "---document boundary---";

    /**
     * Data file; the lock file and the update marker are named by appending .lock and .update to
     * its path.
     */
    private final File file_;
    /**
     * Documents in file order; loadInner replaces this list with a fresh one before filling it.
     */
    private List<Document> list_ = new ArrayList<Document>();
    /**
     * ファイルロックオブジェクト。
     */
    private FileLock fileLock_;
    /**
     * ロックの個数。
     */
    private int lockCount_ = 0;

	/**
	 * Fixed at construction by newInstance and applied to every document on save and load.
	 */
	private DocumentFilter filter_;

    private FileDataStore(File file, DocumentFilter filter) throws IOException {
        // Creating an empty file up front lets a first load() succeed and yield an empty list
        // instead of failing to open the file.
        if(!file.exists()) {
            createNewFile(file);
        }
        this.file_ = file;
        this.filter_ = filter;
    }

    /**
     * ファイルが存在しない場合に、新規作成する。
     */
    private static void createNewFile(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.close();
    }


    /**
     * インスタンスを生成する。
     * デフォルトはNopFilter、暗号化の設定があるならElementCryptFilterを使う。
     * このインスタンスを利用する場合には、loadメソッドを呼んでおくこと。
     * @param file
     * @return
     * @throws IOException
     */
    public static FileDataStore newInstance(File file) throws IOException {
    	if(isEncryptionRequired()) {
    		log_.info("using encrypted datastore.");
    		return new FileDataStore(file, ElementCryptFilter.create());
    	} else {
    		return new FileDataStore(file, new NopFilter());
    	}
    }
    
    /**
     * 用意されたDocumentFilterを利用するかどうかを決める。
     * 現在は、システムプロパティで制御。
     */
    private static boolean isEncryptionRequired() {
    	// All three checks must pass: a non-empty key, a non-empty list-file property and an
    	// existing list file; any miss falls back to NopFilter.
    	String key = System.getProperty(KNOWLEDGE_NODE_ENCRYPTION_KEY);
		if(key == null || key.length() == 0) {
			log_.debug(KNOWLEDGE_NODE_ENCRYPTION_KEY + " is not defined.");
			return false;
		}

		String fileName = System.getProperty(KNOWLEDGE_NODE_ENCRYPTION_TARGET_ELEMENT_LIST);
		if(fileName == null || fileName.length() == 0) {
			log_.debug(KNOWLEDGE_NODE_ENCRYPTION_TARGET_ELEMENT_LIST + " is not defined.");
			return false;
		}

		if (!new File(fileName).exists()) {
			log_.debug("file " + fileName + " does not exist.");
			return false;
		}
		
		return true;
    }
    

    /**
     * {@inheritDoc}
     */
    public synchronized void save() throws IOException {
    	// lock() is reentrant, so save() also works inside a caller's own lock()/unlock() pair;
    	// finally keeps the count balanced when saving throws.
    	lock();
    	try {
    		saveInner();
    	} finally {
    		unlock();
    	}
    }

    /**
     * 実際に保存します。
     * @throws IOException
     */
    private void saveInner() throws IOException {
        //上書き
        StringWriter buf = new StringWriter();
        PrintWriter out = new PrintWriter(buf);
        
        Iterator<Document> i= list_.iterator();
        Transformer transformer;
		try {
			// A transformer made without a stylesheet performs an identity copy, writing the DOM
			// as XML text.
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		}
        
        while(i.hasNext()){
            Document document = i.next();
            
            try {
				// Filter and transform errors become RuntimeExceptions and abort the save before
				// the data file is opened.
				transformer.transform(filterForSave(document), new StreamResult(out));
			} catch (TransformerException e) {
				throw new RuntimeException(e);
			} catch (FilterException e) {
				throw new RuntimeException(e);
			}
            
            //インスタンスの区切り
            if(i.hasNext()){
                out.write(BOUNDARY);
            }
        }
        out.flush();
        out.close();
        // The whole output is built in the StringWriter first. FileWriter truncates the file, so
        // opening it only at this point leaves the old contents intact when serializing fails.
        BufferedWriter fileOut = new BufferedWriter(new FileWriter(file_));
        try {
            fileOut.write(buf.toString());
        } finally {
            fileOut.close();
        }

        //更新を示す空のファイルを作る。
        PrintWriter tsout =
            new PrintWriter(new BufferedWriter(new FileWriter(file_ + ".update")));
        // The .update file is recreated empty on each save, so its modification time marks the
        // latest completed write of the data file.
        tsout.close();
    }
    
    /**
     * filter_を使って、documentをDOMSourceに変換する。
     * @param document
     * @return
     * @throws FilterException
     */
    private DOMSource filterForSave(Document document) throws FilterException {
		// Serializing from the root element rather than the Document writes only that element's
		// subtree, so nodes outside the root are not saved.
		return new DOMSource(filter_.filterForSave(document).getDocumentElement());
	}

    /**
     * {@inheritDoc}
     */
    public synchronized void load() throws IOException {
    	lock();
    	try {
    		loadInner();
    	} finally {
    		unlock();
    	}
    }
    
    private void loadInner() throws IOException {
        //ノードの作成
        //リストを綺麗にする
        list_ = new ArrayList<Document>();

        // The entire file is read into memory, one character at a time, before it is split.
        BufferedReader in = new BufferedReader(new FileReader(file_));
        StringBuffer buf = new StringBuffer();

        int ch;
        while ( (ch = in.read()) != -1) {
            buf.append((char) ch);
        }
        in.close();

        //ドキュメント間の区切り、BOUNDARYで区分けして、
        //個々のドキュメントを作る。
        String[] srcList = buf.toString().split(BOUNDARY);

		Transformer transformer;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		}

        // split drops trailing empty strings but keeps a leading one. Empty pieces, such as the
        // single empty string an empty file produces, are skipped.
        for(int i = 0; i < srcList.length; i++){ //空文字列は読み飛ばす。
            String source = srcList[i];
            if(source.length() == 0){
                continue;
            }

            Document document = null;
            try {
            	DOMResult result = new DOMResult();
            	// Each piece is parsed by an identity transform into a DOMResult created without a
            	// node, so getNode returns a new Document.
            	transformer.transform(new StreamSource(new StringReader(source)), result);
            	document = (Document)result.getNode();

            	// Documents are filtered, for example decrypted, before joining the list; a
            	// failure midway leaves list_ holding only the documents read so far.
            	add(filterForLoad(document));
            } catch (TransformerException e) {
                throw new RuntimeException(e);
            } catch (FilterException e) {
            	// document is already set here, because a FilterException can only come from the
            	// filter call after parsing.
            	log_.fatal("ロード失敗(" + document.getDocumentElement().getNodeName() + ")");
            	throw new RuntimeException(e);
			}
        }
    }
    
    /**
     * filter_を利用してDocumentをフィルタする。
     * 
     * @param document
     * @return
     * @throws FilterException
     */
    private Document filterForLoad(Document document) throws FilterException {
		return filter_.filterForLoad(document);
	}


    /**
     * {@inheritDoc}
     */
    public Document get(int index) {
        return list_.get(index);
    }


    /**
     * {@inheritDoc}
     */
    public void set(int index, Document document) {
        // Replaces the document in memory only; the file changes on the next save().
        list_.set(index, document);
    }


    /**
     * {@inheritDoc}
     */
    public void add(Document document) {
        list_.add(document);
    }
    

    /**
     * {@inheritDoc}
     */
    public int size() {
        return list_.size();
    }

    /**
     * {@inheritDoc}
     */
    public void clear() {
        this.list_.clear();
    }
    
	/**
	 * ファイル単位のロックをとる。
	 */
	synchronized public void lock() throws IOException {
		// Only the outermost call opens the .lock file and blocks in FileChannel.lock until the
		// exclusive OS lock is granted. Nested calls just count, e.g. lock() then save() goes 0 to
		// 1 to 2 and back to 1 with the file lock still held.
		log_.debug("lock: " + this.file_ + ".lock " + lockCount_);
	    if(lockCount_ == 0) {
	    	//ロックファイルをロックする
	        fileLock_ = (new RandomAccessFile(file_ + ".lock", "rw")).getChannel().lock();
	    }
	    lockCount_ ++;
	}
	
	/**
	 * ロックを解除する。
	 * @throws IOException
	 */
	synchronized public void unlock() throws IOException {
		log_.debug("unlock: " + this.file_ + ".lock " + lockCount_);
		// An unlock without a matching lock is rejected before the count can go negative.
		if (lockCount_ == 0) {
			throw new IllegalStateException("unlock lockCount_=0");
		}
	    lockCount_ --;
	    if(lockCount_ == 0) {
	        // When the count returns to zero the lock is released, and the channel is closed and
	        // the reference cleared even if release throws.
	        try {
	            fileLock_.release();
	        } finally {
	            fileLock_.channel().close();
	            fileLock_ = null;
	        }
	    }
	}
}
