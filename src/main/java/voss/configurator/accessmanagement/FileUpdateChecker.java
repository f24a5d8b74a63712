/*
 * A daemon thread that checks one file's modification time, sleeping a second between checks, and
 * calls every registered listener on this thread when the file changes. Listeners fire at startup:
 * if the file exists, the first check records its time and reports an update. If the file is
 * missing, it is created and reported, and the next check records its time and reports again.
 * Polling stops on interrupt (via close()), on an I/O error or on any RuntimeException, and each
 * is only logged.
 */
package voss.configurator.accessmanagement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ファイルアップデートがあったらリスナーに通知する。
 * 
 */
public class FileUpdateChecker extends Thread {
	private static final long SLEEP_TIME = 1000; // ms単位
	private final String updateFilePath_;
	private List<FileUpdateListner> listnerList_ = new ArrayList<FileUpdateListner>();
	private Date oldCheckTimeStamp_;
	private static Log log_ = LogFactory.getLog(FileUpdateChecker.class);

	/**
	 * コンストラクタ.
	 * 
	 * @param updateFilePath
	 */
	public FileUpdateChecker(String updateFilePath) {
		super();
		// Daemon, so the endless polling loop does not keep the JVM alive.
		setDaemon(true);
		updateFilePath_ = updateFilePath;
	}

	/**
	 * ファイルが変更された場合の処理
	 */
	@Override
	public void run() {
		try {
			while (true) {
				// The sleep comes after the check, so the first check runs as soon as the thread
				// starts.
				if (updateCheck()) {
					log_.debug("+- fileUpdatecheck : update to "+updateFilePath_);
					// アップデート検出時の処理
					noticeListners();
				}
				Thread.sleep(SLEEP_TIME);
			} 
		} catch (InterruptedException e) {
			log_.warn("FileUpdateChecker Interrupted");
		} catch (IOException e) {
			log_.warn("FileUpdateChecker fault",e);		
		} catch (RuntimeException e) {
			// A RuntimeException thrown by a listener also lands here and ends polling, so later
			// changes go unreported.
			log_.error("",e);
		}

	}

	/**
	 * スレッドの念のための中断
	 */
	public void close() {
		interrupt();
	}

	/*
	 * ファイルがアップデートされていたらtrueを返す。
	 * 
	 */
	private boolean updateCheck() throws IOException {
		File file = new File(updateFilePath_);
		// ファイルがない場合は、作っておく。
		if (!file.exists()) {
			file.createNewFile();
			log_.debug("+- fileUpdatecheck : file notfound create New "+updateFilePath_);
			// Creating the file counts as an update; the next pass then records its time and
			// reports once more.
			return true;
		}

		if (oldCheckTimeStamp_ == null) {
			oldCheckTimeStamp_ = new Date(file.lastModified());
			log_.debug("+- fileUpdatecheck : old timestamp null set "
					+ oldCheckTimeStamp_);
			return true;
		}
		// Only a strictly newer time counts, so a file given an older or equal modification time
		// is not reported.
		if (oldCheckTimeStamp_.getTime() < file.lastModified()) {
			// ファイルのタイムスタンプが古い場合は、アップデートされたとみなす
			oldCheckTimeStamp_.setTime(file.lastModified());
			log_.debug("+- fileUpdatecheck : timstamp update "
					+ oldCheckTimeStamp_);
			return true;
		}
		return false;
	}

	/**
	 * リスナーを登録する
	 * @param listner リスナ
	 */
	public void addListner(FileUpdateListner listner) {
		listnerList_.add(listner);
	}

	/*
	 * リスナーを通知する
	 */
	private void noticeListners() {
		// Listeners are called in the order they were added.
		for (FileUpdateListner each : listnerList_) {
			each.noticeEvent();
		}
	}
}
