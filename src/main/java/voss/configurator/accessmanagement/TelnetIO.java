/*
 * Declares the terminal-side operations used on a user connection: line and character reads and
 * writes, byte-block transfer, pushing a character back, closing, and terminal info.
 * NodeLockManager compares instances with equals to tell sessions apart.
 */
package voss.configurator.accessmanagement;

import java.io.IOException;

import voss.configurator.telnet.TelnetTermInfo;

/**
 * ターミナルからの入出力を行うクラス群
 */
public interface TelnetIO {
  public void println(String s) throws IOException;

  public String readLine() throws IOException;

  public int read() throws IOException;

  public void write(String s) throws IOException;

  public void write(int ch) throws IOException;

  public void close() throws IOException;

  public String normalizeCode(int code);

  public void unread(int ch) throws IOException;

  public void write(byte[] buf, int offset, int length) throws IOException;

  public int read(byte[] buf) throws IOException;

  public TelnetTermInfo getTelnetTermInfo();

  public int rawRead() throws IOException;

}
