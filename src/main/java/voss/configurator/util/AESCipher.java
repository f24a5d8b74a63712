/*
 * Encrypts and decrypts text with AES under one key fixed at construction, and passes the
 * ciphertext around as Base64 text. encrypt writes the cipher output through Base64OutputStream,
 * and decrypt reads the bytes back through Base64InputStream. A text key is checked against the
 * printable-ASCII pattern, then cut or zero-padded to 16 bytes. A byte-array key is used as given.
 */
package voss.configurator.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AES暗号化/復号化クラス.
 * 
 * 暗号化/復号化をメソッドで提供する. 暗号化鍵の指定にはasciiのテキスト、または任意のバイト列を指定することができる.
 * 
 * 任意のバイト列が用途の場合は、利用する言語に依存していた場合には暗号化/復号化の際に違う鍵として動作してしまうことがある.
 * 特にascii以外の文字の場合はデフォルトエンコーディングが指定によって変わる可能性があるため注意する.
 */
public class AESCipher {

	private static final String CRYPT_ALGORITHM = "AES";
	private static final Log log = LogFactory.getLog(AESCipher.class);

	/**
	 * 暗号化/復号化に共通の鍵.
	 */
	private final SecretKey key;

	/**
	 * 指定されたバイト列から暗号化鍵を作成してAESCipherを構築する.
	 * 
	 * @param keyBytes 鍵となるbit列.
	 */
	public AESCipher(byte[] keyBytes) {
		// The length is not checked here; AES takes 16, 24 or 32 bytes, and any other length fails
		// later at cipher init, which surfaces as CryptException.
		key = new SecretKeySpec(keyBytes, CRYPT_ALGORITHM);
	}

	/**
	 * 指定されたテキストから鍵を作成してAESCipherを構築する.
	 * テキストからのbit列変換には iso-8859-1を用いる.
	 * @param keyString 鍵.ascii のみ利用可能.空白、日本語文字などは指定できない.
	 * @see AESCipherTest applicationパスワードとの互換性についてのテストケースを参照すること.
	 */
	public AESCipher(String keyString) {
		key = createKey(keyString);
	}

	/**
	 * 暗号化する.
	 * @param plainString 暗号化するテキスト.
	 * @return Base64の暗号化したテキスト.
	 * @throws CryptException 何らかの暗号化の実行時例外が発生した場合.
	 */
	public String encrypt(String plainString) throws CryptException {
		try {
			// A new Cipher is made on each call, so calls share no cipher state; any failure,
			// including an unusable key, is wrapped in CryptException.
			Cipher cipher = Cipher.getInstance(CRYPT_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			Base64OutputStream out = new Base64OutputStream();
			// getBytes uses the platform default charset, and so does new String in decrypt, so
			// both sides must run with the same encoding for non-ASCII text.
			out.write(cipher.doFinal(plainString.getBytes()));
			return out.toString();
		} catch (Exception e) {
			throw new CryptException("encryption failed.", e);
		}
	}

	/**
	 * 復号化する.
	 * @param base64String Base64の暗号化したテキスト.
	 * @return 復号化したテキスト.
	 * @throws CryptException 何らかの暗号化の実行時例外が発生した場合.
	 */
	public String decrypt(String base64String) throws CryptException {
		try {
			Cipher cipher = Cipher.getInstance(CRYPT_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);

			Base64InputStream in = new Base64InputStream(base64String);
			int ch;
			ByteArrayOutputStream byteBuf = new ByteArrayOutputStream();
			while ((ch = in.read()) != -1) {
				byteBuf.write(ch);
			}

			String result = new String(cipher.doFinal(byteBuf.toByteArray()));

			return result;
		} catch (Exception e) {
			throw new CryptException("decryption failed.", e);
		}
	}

	/**
	 * テキスト形式の鍵から暗号化鍵を作成する.
	 * ascii以外の文字は指定できない.
	 * 
	 * @param keyString テキスト形式の鍵.
	 * @return 暗号化鍵.
	 */
	private SecretKey createKey(String keyString) {
		validateKeyExpression(keyString);

		byte[] keyBytes;
		try {
			keyBytes = keyString.getBytes("iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			log.error("iso-8859-1 エンコーディングが使用できません。");
			throw new RuntimeException(e);
		}

		if (keyBytes.length < 16) {
			log.warn("16バイト未満の鍵長");
		}

		// 固定長に合わせる
		byte[] result = new byte[16];
		Arrays.fill(result, (byte) 0);
		// A key shorter than 16 bytes keeps trailing zeros: "short" fills bytes 0-4 and leaves 11
		// zeros. A longer key is truncated, so "LongLongLongLongKey" and "LongLongLongLong" give
		// the same key.
		for (int pos = 0; pos < 16 && pos <= keyBytes.length - 1; pos++) {
			result[pos] = keyBytes[pos];
		}

		return new SecretKeySpec(result, CRYPT_ALGORITHM);
	}

	/**
	 * asciiで構成されているかを判定する.
	 * @param keyString 鍵.
	 */
	private void validateKeyExpression(String keyString) {
		// The pattern needs at least one character, each between '!' and '~', so an empty key,
		// spaces and non-ASCII text are rejected.
		if (!keyString.matches(ALLOWED_KEY_REGEX)) {
			throw new IllegalArgumentException("鍵に使用できない文字が含まれています。");
		}
	}

	/**
	 * 空白を除く印字可能なascii文字のみ許可する.
	 */
	private static final String ALLOWED_KEY_REGEX = "[!-~]+";

}
