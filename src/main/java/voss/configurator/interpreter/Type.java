/*
 * Reads a value of one kind from the context's current position.
 */
package voss.configurator.interpreter;

/**
 * 変数の型。コンテキストの現在位置から型に合う値を読み取る。
 */
public interface Type {
	String interpret(Context context) throws InterpretException;
}
