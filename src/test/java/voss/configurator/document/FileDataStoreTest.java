/*
 * Checks that two processes sharing one data store file keep each other's saves. The parent locks,
 * loads, starts a child JVM running this class's main, waits briefly, adds and saves the first
 * sample document, then unlocks. The child locks, loads, adds the second sample and saves. A fresh
 * reload must then hold both nodes, which is only possible if the child's load and save came after
 * the parent's save.
 */
package voss.configurator.document;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.apache.log4j.LogManager;
import org.w3c.dom.Document;

import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.document.datastore.FileDataStore;
import voss.configurator.document.table.Table;

public class FileDataStoreTest extends TestCase{

	/**
	 * Static so that the child JVM's main opens the same relative path. Both processes must
	 * therefore start in the same working directory.
	 */
	static private File file = new File("tmp/FileDataStoreTest.dat");

	public FileDataStoreTest() {
	}
	
	public void testSave() throws Exception {
		// Starts with no file, so the reloaded table holds only the two nodes written here.
		file.delete();
		
		// 親Thread: Lock取得
		FileDataStore fds1 = FileDataStore.newInstance(file);
		fds1.lock();
		
		Process proc;
		
		try {
			fds1.load();
			
			System.out.println(System.getProperty("java.class.path"));
			
			// 子Thread JVM実行
			proc = Runtime.getRuntime().exec(
					  "java -cp "
					+ System.getProperty("java.class.path")
					+ " "
					+ FileDataStoreTest.class.getName());
			
			// Gives the child time to start and call lock while the parent still holds it.
			Thread.sleep(500);
			
			// 親Thread: 上書きと保存
			fds1.add(createSampleDocument1());
			fds1.save();
			
		} finally {
			// 親Thread: Lock解除
			fds1.unlock();
		}
		
		// 子Threadの終了待ち
		InputStream in = proc.getInputStream();
		int ch;
		// The child's progress lines go to stderr, which is not read here. End of stdout can come
		// before the child has terminated, so waitFor waits for its exit value.
		while ((ch=in.read()) != -1) {
			System.out.print((char)ch);
		}
		System.out.println(proc.waitFor());
		
		 
		// 正しく読み込めるか確認
		{
			IpinfraDataStore ds = new IpinfraDataStoreImpl(FileDataStore.newInstance(file));

			ds.load(new PrivilegedUser());
			Table<Node> table = ds.getTable(Node.class);
			assertEquals(2, table.size());
			
			Iterator i = table.iterator();
			Node n1 = (Node) i.next();
			Node n2 = (Node) i.next();
			
			// Iteration order is not relied on, so either order of the two names passes.
			if (n1.getName().equals("sampleNode")) {
				assertEquals("localNode", n2.getName());
			} else {
				assertEquals("localNode", n1.getName());
				assertEquals("sampleNode", n2.getName());
			}
		}
		
		file.deleteOnExit();
	}
	
	private static Document createSampleDocument1() throws Exception {
		return DocumentBuilderFactory.newInstance().
				newDocumentBuilder().parse(
						new File("test/voss/configurator/document/node_test_data.xml"));
	}
	
	private static Document createSampleDocument2() throws Exception {
		return DocumentBuilderFactory.newInstance().
				newDocumentBuilder().parse(
						new File("test/voss/configurator/document/node2_test_data.xml"));
	}

	public static void main(String[] args) {
		
		// log4j に標準エラー出力にメッセージを吐き出させない。
		org.apache.log4j.LogManager.getRootLogger().removeAllAppenders();
		
		try {
			FileDataStore fds2 = FileDataStore.newInstance(file);

			System.err.println("lock start");
			fds2.lock();
			System.err.println("lock succeeded");
			try {
				fds2.load();
				System.err.println("loaded");
				fds2.add(createSampleDocument2());
				System.err.println("added");
				fds2.save();
				System.err.println("saved");
			} finally {
				System.err.println("unlock");
				fds2.unlock();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.err.println("end");
		}
		// Exits with status 0 even after an exception, so the exit value the parent prints does
		// not show a failure.
		System.exit(0);
	}
}
