/*
 * Subclass of DuplicatedException whose four constructors pass their message and cause straight
 * through, so handlers for DuplicatedException, such as callers of addCarefully, also catch it.
 */
package voss.configurator.document;

/***
 * アップロードした文書の識別子とデータストアに既に存在する文書が重複したことを示す例外
 * 
 */
public class IdentifierDuplicatedException extends DuplicatedException {
	
    private static final long serialVersionUID = 1L;

    public IdentifierDuplicatedException() {
        super();
    }

    public IdentifierDuplicatedException(String message, Throwable cause) {
        super(message, cause);
    }

    public IdentifierDuplicatedException(String message) {
        super(message);
    }

    public IdentifierDuplicatedException(Throwable cause) {
        super(cause);
    }

}
