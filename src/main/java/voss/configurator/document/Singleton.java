package voss.configurator.document;

/**
 * データストア内で シングルトンであることを表すインターフェースです。
 * 
 */
public interface Singleton {
}
