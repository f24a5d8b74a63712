/*
 * Maps host strings to user names, read from text lines of two fields separated by whitespace. The
 * path constructor reads from the filesystem, while setFileName reads the same name as a classpath
 * resource. Each non-blank line must have exactly two fields, and the first must pass
 * InetAddress.getByName. Otherwise loading stops with an IOException. For a repeated host, the
 * later line wins.
 */
package voss.configurator.ui.web.aaa;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class HostUserList {
	private final Map<String, String> map = new HashMap<String, String>();
	private String fileName;

	public HostUserList() {
	}

	/** ファイルシステム上のファイルから読む。無ければ FileNotFoundException。 */
	public HostUserList(String fileName) throws IOException {
		this.fileName = fileName;
		load(new FileInputStream(fileName));
	}

	/**
	 * The map is never cleared, so each call adds to the entries already loaded.
	 */
	public void setFileName(String fileName) throws IOException {
		this.fileName = fileName;
		load();
	}

	private void load() throws IOException {
		// getResourceAsStream returns null for a missing resource, which the next method turns
		// into an IOException.
		load(getClass().getClassLoader().getResourceAsStream(fileName));
	}

	private void load(InputStream in) throws IOException {
		BufferedReader br;
		String line;
		try {
			// Wrapping a null stream throws NullPointerException, which becomes an IOException
			// that names the file.
			br = new BufferedReader(new InputStreamReader(in));
		} catch (NullPointerException e) {
			IOException ee = new IOException(this.fileName + "が存在しません。");
			ee.initCause(e);
			throw ee;
		}
		try {
		while ((line = br.readLine()) != null) {
			// Blank lines and lines of only spaces or tabs are skipped.
			if (line.matches("[ \t]*")) {
				continue;
			}
			String[] split = line.split("[ \t]+");
			if (split.length != 2) {
				throw new IOException("Line[" + line + "] is not allowed in HostUserList.");
			}
			try {
				// A literal IP only parses here, but a host name can trigger a DNS lookup.
				InetAddress.getByName(split[0]);
			} catch (UnknownHostException e) {
				IOException ee = new IOException("Line[" + line + "] is not allowed in HostUserList.");
				ee.initCause(e);
				throw ee;
			}
			// The key is stored exactly as written, so a lookup must use the same text.
			map.put(split[0], split[1]);
		}
		} finally {
			in.close();
		}
	}

	public String getUserName(String host) {
		return map.get(host);
	}
}
