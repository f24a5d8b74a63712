/*
 * Checked exception for a failed subscription; RemoteEventDispatcher wraps any RMI lookup, cast or
 * subscribe failure in it as the cause.
 */
package voss.configurator.remote;

/**
 * RemoteEventDispatcherに購読を行った時に拾いきれないプロセスダウンなどが
 * 原因で本例外が発生する場合があります。
 */
public class CantSubscribeException extends Exception {

    public CantSubscribeException() {
    }

    public CantSubscribeException(String message) {
        super(message);
    }

    public CantSubscribeException(String message, Throwable cause) {
        super(message, cause);
    }

    public CantSubscribeException(Throwable cause) {
        super(cause);
    }

}
