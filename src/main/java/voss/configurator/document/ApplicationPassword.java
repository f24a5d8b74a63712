/*
 * Holds an application password as a document whose root element application_password carries the
 * password, encrypted with AES and Base64-encoded, as its text. Building from a plain string
 * validates it, creates that document and keeps the plain value. Building from a stored document
 * reads the text back and decrypts it. encrypt and decrypt share createCipher and getKey, so a
 * document only decodes with the same transformation and key it was written with. authenticate
 * compares against the plain value, and getInstance fetches the first stored record from a data
 * store.
 */
package voss.configurator.document;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import voss.configurator.util.Base64InputStream;
import voss.configurator.util.Base64OutputStream;

public class ApplicationPassword extends IpinfraDocument {
    public static final String ROOT_TAG_NAME = "application_password";

    private final String password_;

    /**
     * createDocument runs inside the super call, so an invalid password throws
     * InvalidPasswordException before any field is set.
     */
    public ApplicationPassword(String password) throws InvalidPasswordException {
        super(createDocument(password), new UniqueIdentifier());
        this.password_ = password;
    }

    private static boolean isValidPasswordString(String password) {
        // matches must cover the whole string, so only one or more ASCII letters and digits pass:
        // "abc12" is accepted, while "" and "ab-c" are rejected.
        return password.matches("^[a-zA-Z0-9]+");
    }

    private static Document createDocument(String password) throws InvalidPasswordException {
        if (!isValidPasswordString(password)) {
            throw new InvalidPasswordException();
        }

        DocumentBuilder builder;

        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (FactoryConfigurationError e) {
            throw new RuntimeException(e);
        }

        Document result = builder.newDocument();

        Element element = result.createElement(ROOT_TAG_NAME);
        // The stored text is the Base64 form of the cipher output, never the plain password.
        org.w3c.dom.Node textNode = result.createTextNode(encrypt(password));
        element.appendChild(textNode);
        result.appendChild(element);
        return result;
    }

    public ApplicationPassword(Document document) {
        super(document, new UniqueIdentifier());

        // No format check is applied here; text that fails Base64 decoding or decryption surfaces
        // as a RuntimeException from decrypt.
        this.password_ = decrypt(DocumentUtil.getNormalizeBody(document.getDocumentElement()));
    }

    public CheckResult checkLoad(CheckContext context) {
        return new CheckResult();
    }

    public boolean authenticate(String password) {
        // Exact, case-sensitive comparison; a null argument returns false.
        return this.password_.equals(password);
    }

    private static String encrypt(String password) {
        try {
            Cipher cipher = createCipher();
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            Base64OutputStream out = new Base64OutputStream();
            // getBytes uses the platform default charset, as does the new String in decrypt; valid
            // passwords are ASCII, so both sides agree.
            out.write(cipher.doFinal(password.getBytes()));
            return out.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Key getKey() throws InvalidKeySpecException, NoSuchAlgorithmException {
        return new SecretKeySpec(bits128, "AES");
    }

    private static Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance("AES");
    }

    private String decrypt(String encrypted) {
        try {
            Cipher cipher = createCipher();
            cipher.init(Cipher.DECRYPT_MODE, getKey());
            Base64InputStream in = new Base64InputStream(encrypted);
            ByteArrayOutputStream byteBuf = new ByteArrayOutputStream();

            int ch;

            // Drains the Base64 decoder byte by byte so the whole ciphertext is handed to doFinal
            // at once.
            while ((ch = in.read()) != -1) {
                byteBuf.write(ch);
            }

            String result = new String(cipher.doFinal(byteBuf.toByteArray()));
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static final byte[] bits128 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public static ApplicationPassword getInstance(IpinfraDataStore dataStore_)
            throws voss.configurator.document.table.NotFoundRecordException {
        IpinfraDocument[] list = dataStore_.get(ApplicationPassword.class);
        // If several records are stored, only the first one returned by the data store is used.
        if (list.length == 0) {
            throw new voss.configurator.document.table.NotFoundRecordException();
        }
        return (ApplicationPassword) list[0];
    }
}
