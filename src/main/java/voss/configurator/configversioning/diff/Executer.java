package voss.configurator.configversioning.diff;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * ConfigVersioning の diff 機能を実行するクラス．
 *
 */
public class Executer {
	/** エラーダイアログのタイトル */
	private static final String TITLE = Executer.class.getName();

	/** diff コマンドを取得するためのレジストリキー */
	private static final String DIFF_CMD_ENTRY =
		"SOFTWARE\\VOSS\\ConfigManager\\ConfigVersioning";

	/**
	 * 設定ファイルの diff 機能を実行します．
	 *
	 * @param argv     以下の情報を含むシステムプロパティ．
	 *                 比較する ConfGen 生成設定ファイル (1) の URI (diff.file1.uri)，
	 *                 比較する ConfGen 生成設定ファイル (2) の URI (diff.file2.uri)
	 */
	public static void main(String[] argv) {
		String diffCmd;

		try {
			// The command is read before any download, so a missing registry entry stops the run
			// before temporary files are created.
			diffCmd = getDiffCmd();
		} catch (IOException e) {
			e.printStackTrace();
			showErrorMessage(e.getMessage());
			return;
		}

		try {
			File file1 = downloadConfigFile(
				new URL(System.getProperty("diff.file1.uri")));
			file1.deleteOnExit();
			File file2 = downloadConfigFile(
				new URL(System.getProperty("diff.file2.uri")));

			try {
				// Backslashes are doubled because replaceAll treats a backslash in the replacement
				// as an escape. For example, C:\t\a becomes C:\\t\\a here and is substituted back
				// as C:\t\a.
				String file1Replacement =
					file1.getAbsolutePath().replaceAll("\\\\", "\\\\\\\\");
				String file2Replacement =
					file2.getAbsolutePath().replaceAll("\\\\", "\\\\\\\\");
				// Every occurrence of %1 and %2 in the registry command is replaced by the paths
				// of the first and second downloaded files.
				String cmd = diffCmd.replaceAll("%1", file1Replacement);
				cmd = cmd.replaceAll("%2", file2Replacement);

				System.out.println(cmd);
				Process proce = Runtime.getRuntime().exec(cmd);
				try {
					// The temporary files are only removed when this JVM exits, so waiting keeps
					// them in place while the diff program reads them.
					proce.waitFor();
				} catch (InterruptedException e) {
				}
			} finally {
				// Deletion is scheduled even if launching the command fails; file1's was scheduled
				// as soon as it was downloaded.
				file2.deleteOnExit();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			showErrorMessage(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			showErrorMessage(e.getMessage());
		}
	}

	/**
	 * ConfGen 生成設定ファイルをダウンロードします．
	 *
	 * @param url  ConfGen 生成設定ファイルの URL
	 * @return     ダウンロードしたファイル
	 *
	 * @exception IOException  ダウンロードに失敗した場合
	 * @exception FileNotFoundException  ファイルが見つからなかった場合 
	 * @exception MalformedURLException  URI のスキームがサポートされていない場合
	 */
	private static File downloadConfigFile(URL url)
	throws IOException,
	       FileNotFoundException,
	       MalformedURLException
	{
		// Each call gets a new uniquely named file with no extension.
		File file = File.createTempFile("voss-config", "");
		FileOutputStream out = new FileOutputStream(file);
		InputStream in = null;
		int ch;
		boolean done = false;

		try {
			in = url.openStream();
			// Bytes are copied one at a time until the stream ends.
			while ((ch = in.read()) != -1) {
				out.write(ch);
			}
			done = true;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} finally {
				out.close();
				if (!done) {
					file.delete();
				}
			}
		}

		return file;
	}

	/**
	 * diff コマンドを取得します．
	 *
	 * @return  diff コマンド
	 *
	 * @exception IOException  レジストリの読み込みに失敗した場合
	 */
	private static String getDiffCmd() throws IOException {
		// The one-element array receives the opened key handle.
		long[] hKey = new long[1];
		// 0x80000001: HKEY_CURRENT_USER, 0xF003F: KEY_ALL_ACCESS
		int rc = OS.RegOpenKeyEx(
			0x80000001,
			new TCHAR(1, DIFF_CMD_ENTRY, true),
			0, 0xF003F, hKey);

		// A non-zero code means no handle was opened, so this throws before the try that closes
		// it.
		if (rc != 0) {
			throw new IOException("レジストリの読み込みに失敗しました。");
		}

		try {
			// The buffer holds 1024 characters, and len passes that size in and receives the
			// length read.
			TCHAR buf = new TCHAR(1, 1024);
			int[] len = new int[] {1024};

			rc = OS.RegQueryValueEx(
				hKey[0], new TCHAR(1, "DiffCmd", true), 0, null, buf, len);
			if (rc != 0) {
				throw new IOException("レジストリの読み込みに失敗しました。");
			}

			return buf.toString(0, buf.strlen());
		} finally {
			// The key is closed whether the query succeeds or throws.
			OS.RegCloseKey(hKey[0]);
		}
	}

	/**
	 * エラーメッセージを表示します．
	 *
	 * @param msg  メッセージ
	 */
	private static void showErrorMessage(String msg) {
		MessageBox box = new MessageBox(new Shell(), SWT.ICON_ERROR);
		box.setText(TITLE);
		box.setMessage(msg);
		box.open();
	}
}
