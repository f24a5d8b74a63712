/*
 * Reads device output from a Reader up to a delimiter and returns it.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.Reader;

/**
 * 機器の出力を読み、区切りまでの文字列を返す。
 */
public interface Receiver {
	String receive(Reader in) throws IOException;
}
