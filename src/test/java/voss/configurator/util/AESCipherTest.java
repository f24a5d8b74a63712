/*
 * JUnit 3 tests for AESCipher: round trips with text and byte-array keys, a fixed expected
 * ciphertext, truncation of long keys, decryption with a wrong key, and which key strings the
 * constructor accepts or rejects.
 */
package voss.configurator.util;

import java.util.logging.Logger;

import junit.framework.TestCase;

/**
 * {@link AESCipher} のテストケース.
 */
public class AESCipherTest extends TestCase {

	Logger log = Logger.getAnonymousLogger();

	public void testCompatibilityToApplicationPassword() throws Exception {
		AESCipher cipher = new AESCipher(bits128);
		String plain = "hagehagehige";
		String encrypted = cipher.encrypt(plain);
		// Pins the exact Base64 output for this key and plaintext, so any change in key handling,
		// charset or cipher defaults breaks this assertion.
		assertEquals("iMdUI5H3ei8Z1ZEAk3Y4wg==", encrypted);

		assertEquals(plain, cipher.decrypt(encrypted));

	}

	/**
	 * Sixteen bytes passed to the byte-array constructor, so no text validation or padding
	 * applies.
	 */
	private static final byte[] bits128 = new byte[] { //
			0, 0, 0, 0, //
			0, 0, 0, 0, //
			0, 0, 0, 0, //
			0, 0, 0, 0 //
	};

	/**
	 * 同じ鍵の異なる暗号化オブジェクトとの互換性をテストする.
	 * @throws Exception
	 */
	public void testDifferentCipherInstance() throws Exception {
		AESCipher cipher1 = new AESCipher("testKey");
		// Two instances built from the same text key must derive the same 16-byte key.
		AESCipher cipher2 = new AESCipher("testKey");
		String plain = "testString";
		String encrypted = cipher1.encrypt(plain);

		assertNotSame(plain, encrypted);

		assertEquals(plain, cipher2.decrypt(encrypted));
	}

	/**
	 * 短い鍵.
	 * @throws Exception
	 */
	public void testShortKey() throws Exception {
		AESCipher cipher = new AESCipher("short");
		String plain = "plainString";
		String encrypted = cipher.encrypt(plain);

		assertNotSame(plain, encrypted);

		assertEquals(plain, cipher.decrypt(encrypted));
	}

	/**
	 * 決められた長さ以上の鍵.
	 * @throws Exception
	 */
	public void testLongKey() throws Exception {
		AESCipher cipher = new AESCipher("LongLongLongLongKey");
		String plain = "plainString";
		String encrypted = cipher.encrypt(plain);

		assertNotSame(plain, encrypted);

		assertEquals(plain, cipher.decrypt(encrypted));

		// 16バイト以上の鍵の場合,
		// 作成されたAES鍵は16バイトの長さに切り捨てられるので以下の鍵で同じ値に復号化される.
		AESCipher cipher2 = new AESCipher("LongLongLongLong");
		assertEquals(plain, cipher2.decrypt(encrypted));
	}

	/**
	 * 間違った鍵.
	 * @throws Exception
	 */
	public void testWrongKey() throws Exception {
		AESCipher cipher = new AESCipher("validKey");
		String plain = "plainString";
		String encrypted = cipher.encrypt(plain);

		assertNotSame(plain, encrypted);

		AESCipher wrongCipher = new AESCipher("wrongKey");
		try {
			wrongCipher.decrypt(encrypted);
			// Reached only if decrypting with the other key did not throw.
			fail();
		} catch (CryptException e) {
			// base64やパディングの復号化チェックでエラーが発生することがある.
			log.info(e.getMessage());
		}

		// The right key still decrypts, so the failure came from the key alone.
		assertEquals(plain, cipher.decrypt(encrypted));

	}

	/**
	 * 鍵文字列について
	 */
	public void testKeyString() {
		// Every character here lies between '!' and '~', so each key passes validation.
		new AESCipher("ja;dsjcgnhsrex,");
		new AESCipher("092384274ey4574583");
		new AESCipher("\"'&)'#\"$'#$\"#)%''");
		new AESCipher("?_>}+*{`=|~+?}*>}`P|~");
		new AESCipher("~=|=~?_<M><MLKJPI)(&FJHB");
		new AESCipher("okaigfj;\\");

		try {
			// U+00A0 and U+00FF are outside the allowed range, so validation throws
			// IllegalArgumentException.
			new AESCipher("hoge\u00A0\u00FF");
			fail();
		} catch (RuntimeException e) {
			// ascii以外の文字はエラー
		}

		try {
			new AESCipher("蛤");
			fail();
		} catch (Exception e) {
			// 日本語などはエラー
		}
	}
}
