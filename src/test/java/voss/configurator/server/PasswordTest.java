/*
 * Drives the Password constructor, which reads passwords from System.in, against a file-backed
 * store. In the first run the store is empty and one line is given as the password. Later runs
 * give the current password and then a new one. A wrong current password throws
 * AuthenticationException and leaves the stored password as it was. load() reopens the store each
 * time to read what was saved.
 */
package voss.configurator.server;

import java.io.File;
import java.io.InputStream;

import junit.framework.TestCase;

import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.document.ApplicationPassword;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.IpinfraDataStoreImpl;
import voss.configurator.document.datastore.FileDataStore;

/**
 * Password: 現在のパスワードを確かめてから新しいパスワードをデータストアに保存する。
 */
public class PasswordTest extends TestCase {
	private static final File STORE = new File("tmp/PasswordTest_ds.dat");

	private InputStream stdin_;

	protected void setUp() throws Exception {
		stdin_ = System.in;
		new File("tmp").mkdir();
		// Deleting the store makes the first Password run start with no password set.
		STORE.delete();
	}

	protected void tearDown() {
		// Puts back the real System.in replaced by input().
		System.setIn(stdin_);
	}

	public void testChange() throws Exception {
		// Only one line is supplied, and it becomes the first password.
		input("first\n");
		new Password(STORE.getPath());
		assertTrue(load().authenticate("first"));

		input("first\n", "second\n");
		new Password(STORE.getPath());
		assertTrue(load().authenticate("second"));
		assertFalse(load().authenticate("first"));

		// "wrong" is not the current password, so "third" must not be saved and "second" must
		// still authenticate afterwards.
		input("wrong\n", "third\n");
		try {
			new Password(STORE.getPath());
			fail();
		} catch (AuthenticationException expected) {
		}
		assertTrue(load().authenticate("second"));
	}

	private static ApplicationPassword load() throws Exception {
		// A new store object reads the file on each call, so the check sees only what Password
		// wrote to disk.
		IpinfraDataStore ds = new IpinfraDataStoreImpl(FileDataStore.newInstance(STORE));
		ds.load(new PrivilegedUser());
		return ApplicationPassword.getInstance(ds);
	}

	/** 端末からの入力のように、1回の読み込みで1行ずつ渡す */
	private static void input(final String... lines) {
		// A bulk read stops at the end of the current line, so a buffered reader gets one line per
		// read, as from a terminal. With "first\n" then "second\n", the first read returns 6 bytes
		// even if len is far larger.
		System.setIn(new InputStream() {
			private int line_ = 0;
			private int index_ = 0;

			public int read() {
				if (line_ >= lines.length) {
					return -1;
				}
				int ch = lines[line_].charAt(index_++);
				if (index_ == lines[line_].length()) {
					line_++;
					index_ = 0;
				}
				return ch;
			}

			public int read(byte[] b, int off, int len) {
				if (line_ >= lines.length) {
					return -1;
				}
				int n = 0;
				int current = line_;
				// read() moves line_ forward after the last character of a line, which ends this
				// loop at that line's end.
				while (n < len && line_ == current) {
					b[off + n++] = (byte) read();
				}
				return n;
			}
		});
	}
}
