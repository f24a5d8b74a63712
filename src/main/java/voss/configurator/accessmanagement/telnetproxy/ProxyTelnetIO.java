/*
 * Server-side TelnetIO over a client socket's streams. Input passes through a two-byte
 * PushbackInputStream and then a TelnetServerNegotiateInputStream, which the constructor switches
 * to character mode at once. readLine goes through a LineEditor over that negotiating stream, read
 * uses the stream directly, and rawRead skips negotiation altogether. Text and byte-array output
 * goes through an 8 KB ConcurrentBufferedOutputStream and is flushed after each call; write(int)
 * is not flushed. unread pushes a character back onto the raw stream, with code 10 becoming CR LF,
 * so the next read sees it again.
 */
package voss.configurator.accessmanagement.telnetproxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.TelnetIO;
import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.shell.LineEditor;
import voss.configurator.telnet.ConcurrentBufferedOutputStream;
import voss.configurator.telnet.TelnetNegotiateInputStream;
import voss.configurator.telnet.TelnetServerNegotiateInputStream;
import voss.configurator.telnet.TelnetTermInfo;

public class ProxyTelnetIO implements TelnetIO {

  private static Log log = LogFactory.getLog(ProxyTelnetIO.class);
  
  /**
   * Innermost input layer; unread and rawRead work here, so bytes pushed back are read again
   * through the negotiating stream by read and readLine.
   */
  private final PushbackInputStream pushbackInputStream;

  private final TelnetNegotiateInputStream in;

  private final OutputStream out;

  private final LineEditor lineEditor;

  /**
   * コンストラクタ。
   *
   * @param inputStream
   *          入力されたデータの通路（ソケットなど）
   * @param outputStream
   *          出力ストリーム
   * @throws IOException
   *           コンストラクタで入出力通信を試みる場合に発生する
   */
  public ProxyTelnetIO(
    InputStream inputStream, OutputStream outputStream)
      throws IOException {
    // unread() は最大2文字 (CR LF) を押し戻す
    pushbackInputStream = new PushbackInputStream(inputStream, 2);
    in = new TelnetServerNegotiateInputStream(pushbackInputStream, outputStream);
    ((TelnetServerNegotiateInputStream) in).doCharacterModeInit();
    
    // Negotiation replies from in and the line editor's writes go to outputStream directly, not
    // through this buffer, so only writes made through this class are buffered.
    out = new ConcurrentBufferedOutputStream(outputStream, 8192);
    lineEditor = new LineEditor(in, outputStream);
  }
  
  /**
   * 使用しない。デバッグ用取得。
   * 
   * @return 端末情報。
   */
  public TelnetTermInfo getTelnetTermInfo() {
    return in.getTelnetTermInfo();
  }
  
  /** 
   * {@inheritDoc}
   */
  public void println(String msg) throws IOException {
    log.debug("println "+msg);
    // A null message is logged with a stack dump but still written, as the text "null" followed by
    // the enter code.
    if(msg==null){
      log.error("msg is null");
      Thread.dumpStack();
    }
    writeInner(msg + TelnetPromptMessage.getEnterCode());
  }

  /**
   * 出力ストリームへの出力。
   *
   * @param str
   *          出力文字列
   * @throws IOException
   *           出力エラー
   */
  private void writeInner(String str)
      throws IOException {
    // Converts with the platform default charset and writes byte by byte into the buffer, then
    // flushes once.
    final byte[] bytes = str.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      int b = bytes[i];
      out.write(b);
    }
    out.flush();
  }

  /** 
   * {@inheritDoc}
   */
  public synchronized String readLine() throws IOException {
    String l = lineEditor.readLine();
    log.debug("----------------------readLine["+l+"]");
    // A fresh Interceptor logs any control sequences in the line, so no partial sequence carries
    // over between lines; the line is returned unchanged.
    new Interceptor().doFilter(l.getBytes(), l.getBytes().length);
    return l;
  }

  /** 
   * {@inheritDoc}
   */
  public synchronized int read() throws IOException {
    return in.read();
  }

  /** 
   * {@inheritDoc}
   */
  public void write(String s) throws IOException {
    log.debug("to user : "+s);
    writeInner(s);
    return;
  }

  /** 
   * {@inheritDoc}
   */
  public void write(int c) throws IOException {
    // Not flushed; the byte stays buffered until a later flushing write or close.
    out.write(c);
    return;
  }

  /** 
   * {@inheritDoc}
   */
  public void close() throws IOException {
    log.debug("close");
    try {
      // The finally block closes out even when closing in throws.
      in.close();
    } finally {
      out.close();
    }
  }

  /**
   * Turns a code into the text that unread pushes back. Code 10 becomes the two characters CR LF,
   * each listed code above 1000 becomes one fixed control character, and any other code is cast to
   * a char, so 65 gives "A".
   */
  public String normalizeCode(int code) {
    StringBuffer result = new StringBuffer();
    switch (code) {
    case 1001:
      result.append((char) 0x10);
      break;
    case 1002:
      result.append((char) 0x0e);
      break;
    case 1003:
      result.append((char) 0x06);
      break;
    case 1004:
      result.append((char) 0x02);
      break;
    case 1301:
      result.append((char) 0x09);
      break;
    case 1302:
      result.append((char) 0x7f);
      break;
    case 1303:
      result.append((char) 0x08);
      break;
    case 10:
      result.append((char) 0x0d);
      result.append((char) 0x0a);
      break;
    default:
      result.append((char) code);
      break;
    }
    return result.toString();
  }
  
  public void unread(int intchar) throws IOException {
    log.debug("unread[" + Integer.toHexString(intchar&0xff) + "][" + (char)intchar + "]");
    String s = normalizeCode(intchar);
    // Pushes back in reverse so the first character is read first; for 10, LF goes in before CR.
    // With capacity 2, unreading a third character before a read makes PushbackInputStream throw
    // IOException.
    for (int i = s.length() - 1; i >= 0; i--) {
      pushbackInputStream.unread(s.charAt(i));
    }    
  }

  public void write(byte[] buf, int i, int len) throws IOException {
    out.write(buf, i, len);
    out.flush();
  }

  public int read(byte[] b) throws IOException {
    return in.read(b);
  }

  /**
   * Bypasses telnet option processing; synchronized like read and readLine so their reads do not
   * interleave.
   */
  public synchronized int rawRead() throws IOException {
    return pushbackInputStream.read();
  }
}
