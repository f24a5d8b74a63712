/*
 * Moves each regular file from a temporary backup directory into a vendor/device/node directory
 * under a base backup path, then trims that directory to its newest files. Both directory paths
 * come from system properties, read on every call, with relative fallbacks. For each file, execute
 * creates the target directory, renames the file into it, then rotates. The nested class models
 * numbered-suffix generations of a single file name.
 */
package voss.configurator.server;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import voss.configurator.document.DeviceIdentifier;

/**
 * バックアップデータの履歴管理クラス。
 * 一時バックアップパスのバックアップデータを保存先へ移動する。
 * 保存世代数を超えたバックアップについては古いものから削除していく。
 */
public class BackupFileManager {
	/** 一時バックアップデータの格納先 */
	public static final String KEYNAME_TEMPORARY_PATH = "configurator.configBackup.temporaryPath";

	/** バックアップデータの保存基準パス */
	public static final String KEYNAME_BACKUP_PATH = "configurator.configBackup.basePath";
	
	/** バックアップの保存世代数 */
	public static final int MAX_GENERATION = 10;
	
	/**
	 * コンストラクタ
	 */
	public BackupFileManager(DeviceIdentifier deviceID, String nodeName) {
		deviceID_ = deviceID;
		nodeName_ = nodeName;
		return;
	}
	
	public void execute() {
		// listFiles returns null when the temporary path is missing or is not a directory, and
		// then nothing happens. Subdirectories are skipped.
		File[] files = getTemoraryBackupPath().listFiles();
		if (null == files) {
			return;
		}
		for (int i = 0; files.length > i; i++) {
			if (files[i].isFile()) {
				moveBackupFile(files[i]);
			}
		}
		
	}
	
	/*
	 * 一時格納先のパスを取得
	 */
	private static File getTemoraryBackupPath() {
		String s = System.getProperty(KEYNAME_TEMPORARY_PATH);
		if (s == null) {
			System.err.print("Error : Not defined propertiy 'configurator.configBackup.temporaryPath'");
			// After printing the warning without a line break, falls back to a directory relative
			// to the working directory.
			s = "tmpbackup";
		}
		return new File(s);
	}

	/*
	 * バックアップ保存先のパスを取得
	 */
	private static File getBackupPath() {
		String s = System.getProperty(KEYNAME_BACKUP_PATH);
		if (s == null) {
			System.err.print("Error : Not defined propertiy 'configurator.configBackup.basePath'");
			s = "backup";
		}
		return new File(s);
	}
	
	/*
	 * バックアップデータを格納先に移動
	 */
	private void moveBackupFile(File file) {
		File backupPath = makeBackupDirectory();
		// Files keep their names in the target, and rotation runs after each single move rather
		// than once per batch.
		file.renameTo(new File(backupPath,file.getName()));
		rotate(backupPath);
	}

	private void rotate(File backupPath) {
		// ファイルリストを作成・ソート
		List list = new LinkedList();
		File[] files = backupPath.listFiles();
		for (int i = 0; files.length > i; i++) {
			if (files[i].isFile()) {
				list.add(files[i]);
			}
		}
		Collections.sort(list, new Comparator() {
			// 日付の新しい項目を先にするようにソート
			public int compare(Object o1, Object o2) {
				File f1 = (File)o1;
				File f2 = (File)o2;
				// Newest first, so the oldest files end up at the end of the list.
				return Long.compare(f2.lastModified(), f1.lastModified());
			}});
		// 保存の世代数を超えるファイルの削除処理
		if (MAX_GENERATION < list.size()) {
			// Everything from index 10 on is deleted, so with 11 files only the oldest, at index
			// 10, goes.
			for (Iterator i = list.subList(MAX_GENERATION, list.size()).iterator(); i.hasNext();) {
				File f = (File) i.next();
				f.delete();
			}
		}
	}

	private File makeBackupDirectory() {
		File vendorPath = new File(getBackupPath(), deviceID_.getVenderName());
		File devicePath = new File(vendorPath, deviceID_.getDeviceName());
		File nodePath   = new File(devicePath, nodeName_);
		// mkdirs also creates any missing vendor and device directories, and it returns false
		// without an exception when they already exist.
		nodePath.mkdirs(); // 中間ディレクトリも作成
		return nodePath;
	}

	private final DeviceIdentifier deviceID_;
	private final String nodeName_;

	/**
	 * ファイルの世代管理機能用の内部クラス
	 */
	private static class GenerationFile {
		/**
		 * コンストラクタ.
		 * 指定されたファイルを元に作成する。ファイル名末尾の数字を世代番号とする。
		 */
		public GenerationFile(File file) {
			file_ = file;
			// A name such as config.txt.3 splits into config.txt and generation 3. A name like
			// config.txt, with no numeric suffix, is generation 0.
			Pattern pattern = Pattern.compile("(.+)\\.([0-9]+)");
			Matcher matcher = pattern.matcher(file.getName());
			if (matcher.matches()) {
				originalFileName_ = matcher.group(1);
				generationNumber_ = Integer.parseInt(matcher.group(2));
			} else {
				originalFileName_ = file.getName();
				generationNumber_ = 0;
			}
		}

		public int getGenrationNumber() {
			return generationNumber_;
		}

		public void nextGeneration() {
			++generationNumber_;
			// Reaching generation 10 deletes the file instead of renaming it; for example,
			// config.txt.9 becomes generation 10 and is removed.
			if (generationNumber_ >= BackupFileManager.MAX_GENERATION) {
				file_.delete();
			} else {
				file_.renameTo(new File(file_.getParentFile(), getFileName()));
			}
		}

		public String getOriginalFileName() {
			return originalFileName_;
		}

		private String getFileName() {
			return originalFileName_ + "." + generationNumber_;
		}

		private final String originalFileName_;
		private final File file_;
		private int generationNumber_;
	}
}
