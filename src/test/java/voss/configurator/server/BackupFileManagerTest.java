/*
 * Exercises BackupFileManager on real directories in the working directory. Eleven files are
 * written one at a time into a temporary directory, with execute called after each. The assertions
 * check that files move into backuptest/sampleVendor/smapleDevice/sampleNode and that the oldest
 * file is removed once there are more than ten. The test then deletes what it created, innermost
 * first.
 */
package voss.configurator.server;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

import voss.configurator.document.DeviceIdentifier;

/**
 * バックアップの保存世代数を10としているため11個のコンフィグを保存を
 * 行いつつ最古のものが削除されているかチェックする。
 * すべてのファイルの修正日を状況設定のsleepを入れることにより異なるように
 * しておく。
 */
public class BackupFileManagerTest extends TestCase {

	
	
	public void testExecute() throws Exception {
		// backup用のディレクトリとTemp用のディレクトリを作成
		File backupPath = new File("backuptest");
		// The mkdir results are not checked, so a directory left by an earlier run is reused.
		backupPath.mkdir();
		File tmp = new File("backuptesttmp");
		tmp.mkdir();
				
		File tmptest = new File(tmp, "test1.txt");
		FileWriter out = new FileWriter(tmptest);
		out.write("test1");
		out.close();
		// ファイルのタイムスタンプを確実に異なるように
		assertEquals(true, tmptest.exists());
		// Two seconds between writes keeps the lastModified values apart, which the newest-first
		// sort in rotation depends on.
		Thread.sleep(SLEEP_TIME);
		
		// The properties are set after the first file is written but before the first execute,
		// which is enough because the manager reads them on each call.
		System.setProperty( "configurator.configBackup.basePath",backupPath.getPath());
		System.setProperty( "configurator.configBackup.temporaryPath",tmp.getPath());

		// Files land in backuptest/sampleVendor/smapleDevice/sampleNode, built from the vendor
		// name, device name and node name.
		BackupFileManager manager = new BackupFileManager(new DeviceIdentifier("sampleVendor", "smapleDevice", "", ""), "sampleNode");
		manager.execute();
		// After each move, the temporary copy must be gone and the backup copy present.
		assertEquals(false, new File(tmp,"test1.txt").exists());
		assertEquals(true, new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test1.txt").exists());
		
		tmptest = new File(tmp, "test2.txt");
		out = new FileWriter(tmptest);
		out.write("test2");
		out.close();
		assertEquals(true, tmptest.exists());
		Thread.sleep(SLEEP_TIME);
		
		manager.execute();
		assertEquals(false, new File(tmp,"test2.txt").exists());
		// With fewer than eleven files, rotation deletes nothing, so earlier backups remain.
		assertEquals(true, new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test1.txt").exists());
		assertEquals(true, new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test2.txt").exists());
		
		tmptest = new File(tmp, "test3.txt");
		out = new FileWriter(tmptest);
		out.write("test3");
		out.close();
		assertEquals(true, tmptest.exists());
		Thread.sleep(SLEEP_TIME);
		
		manager.execute();
		assertEquals(false, new File(tmp,"test3.txt").exists());
		assertEquals(true, new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test1.txt").exists());
		assertEquals(true, new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test2.txt").exists());
		assertEquals(true, new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test3.txt").exists());
		
		tmptest = new File(tmp, "test4.txt");
		out = new FileWriter(tmptest);
		out.write("test4");
		out.close();
		assertEquals(true, tmptest.exists());
		Thread.sleep(SLEEP_TIME);
		
		// From here on, each step only checks that the new file was written; the moves of test4 to
		// test10 are not asserted one by one.
		manager.execute();
		tmptest = new File(tmp, "test5.txt");
		out = new FileWriter(tmptest);
		out.write("test5");
		out.close();
		assertEquals(true, tmptest.exists());
		Thread.sleep(SLEEP_TIME);
		
		manager.execute();
		tmptest = new File(tmp, "test6.txt");
		out = new FileWriter(tmptest);
		out.write("test6");
		out.close();
		assertEquals(true, tmptest.exists());
		Thread.sleep(SLEEP_TIME);
	
		manager.execute();
		tmptest = new File(tmp, "test7.txt");
		out = new FileWriter(tmptest);
		out.write("test7");
		out.close();
		assertEquals(true, tmptest.exists());
		Thread.sleep(SLEEP_TIME);
	
		manager.execute();
		tmptest = new File(tmp, "test8.txt");
		out = new FileWriter(tmptest);
		out.write("test8");
		out.close();
		assertEquals(true, tmptest.exists());
		Thread.sleep(SLEEP_TIME);
	
		manager.execute();
		tmptest = new File(tmp, "test9.txt");
		out = new FileWriter(tmptest);
		out.write("test9");
		out.close();
		assertEquals(true, tmptest.exists());
		Thread.sleep(SLEEP_TIME);
	
		manager.execute();
		tmptest = new File(tmp, "test10.txt");
		out = new FileWriter(tmptest);
		out.write("test10");
		out.close();
		assertEquals(true, tmptest.exists());
		Thread.sleep(SLEEP_TIME);
	
		manager.execute();
		tmptest = new File(tmp, "test11.txt");
		out = new FileWriter(tmptest);
		out.write("test11");
		out.close();
		assertEquals(true, tmptest.exists());
		Thread.sleep(SLEEP_TIME);
	
		// After the eleventh execute there are 11 files. Sorted newest first, test1 sits at index
		// 10 and is the only one deleted, while test2 survives.
		manager.execute();
		assertEquals(true, new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test2.txt").exists());
		assertEquals(false, new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test1.txt").exists());
		
		// 作成したディレクトリやファイルを削除
		new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test2.txt").delete();
		new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test3.txt").delete();
		new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test4.txt").delete();
		new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test5.txt").delete();
		new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test6.txt").delete();
		new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test7.txt").delete();
		new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test8.txt").delete();
		new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test9.txt").delete();
		new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test10.txt").delete();
		new File(backupPath,"sampleVendor/smapleDevice/sampleNode/test11.txt").delete();
		
		// Directories are removed innermost first because File.delete does not remove a non-empty
		// directory; the results are not checked.
		new File(new File(new File(backupPath, "sampleVendor"), "smapleDevice"), "sampleNode").delete();
		new File(new File(backupPath, "sampleVendor"), "smapleDevice").delete();
		new File(backupPath,"sampleVendor").delete();
		backupPath.delete();
		// The temporary directory is empty by now because each execute moved its file out.
		tmp.delete();
		
		
	}

	/** 各ファイル書き込み時の待ち時間 */
	private static final int SLEEP_TIME = 2000;
	
}
