/*
 * Runs the login and first-prompt phase of a telnet session on top of PromptContext. login() calls
 * userID() and then password(). userID() waits for the user-name prompt while a background thread
 * keeps sending newlines, and throws BackupConnectException if the backup string appears first.
 * password() waits for the password expect string, and each step sends its value from the node
 * profile. On the first call, receive() runs the configured first-prompt interpreter and
 * initializes the expected prompt before falling back to the parent's receive. Each wait may swap
 * the prompt's read timeout through setTimeout and puts the old value back after the receive
 * returns normally.
 */
package voss.configurator.document.telnet;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.interpreter.Context;
import voss.configurator.interpreter.Interpreter;
import voss.configurator.telnet.ExpectReceiver;
import voss.configurator.telnet.LineReceiver;
import voss.configurator.telnet.LoginTimeoutValue;

/**
 * 最初のコンテキスト
 * <pre>
 * このコンテキストの特徴は、login の必要があるという点。
 * ログイン時に back-up 文字列を受信した場合は BackupConnectException を送出する。
 * </pre>
 * 
 */
class InitialPromptContext extends PromptContext {

  // logger
  private static Log log_ = LogFactory.getLog(InitialPromptContext.class);
  
  /**
   * Taken from the mode; it supplies the expect strings, backup string, newline character, enter
   * count and enter wait used by every step below.
   */
  private TelnetData telnetData_;
  /**
   * May be null, in which case every phase runs with whatever timeout the prompt already has.
   */
  private final LoginTimeoutValue loginTimeout_;
  
  /**
   * コンストラクタ
   * @param mode モード
   * @param telnetPrompt プロンプト
   * @param context 解析が行われるコンテキスト
   * @param loginTimeout ログインタイムアウト値
   * @throws IOException 入出力に不備がある場合
   */
  public InitialPromptContext(Mode mode, TelnetPrompt telnetPrompt,
      Context context, LoginTimeoutValue loginTimeout) throws IOException {
    super(mode, telnetPrompt, context);
    this.telnetData_ = mode.getTelnetData();
    this.loginTimeout_ = loginTimeout;
  }
  
  /**
   * ログイン処理
   * @return 受信文字列
   * @throws IOException 接続エラーの場合
   */
  @Override
  public String login() throws IOException {

    // Collects the text received while waiting for the user-name prompt and then for the password
    // prompt, in that order.
    StringBuffer result = new StringBuffer();
    int oldTimeOut = 0;
    try {
      // The timeout is computed as numberOfEnter * (enterWait + 1) seconds in milliseconds, e.g. 3
      // enters with a 2 s wait gives 3 * 3 * 1000 = 9000 ms, so the wait outlasts the whole enter
      // loop; userID() may override it again with the user-ID login timeout.
      oldTimeOut = prompt_.getTimeout();
      prompt_.setTimeout(
          telnetData_.getNumberOfEnter()
          * (telnetData_.getEnterWait() + 1L)
          * 1000L);
      result.append(userID());
      
    } finally {
      // Runs in finally so the caller's timeout comes back even when userID() throws, e.g.
      // BackupConnectException.
      prompt_.setTimeout(oldTimeOut);
    }
    
    // Outside the try, so the password wait uses the original timeout unless a password login
    // timeout is configured.
    result.append(password());    
    
    return result.toString();
  }

  /**
   * ユーザーIDを投入する
   * @return 受信文字列
   * @throws IOException 接続エラーの場合
   */
  private String userID() throws IOException {

    log_.debug("start userID()");

    String loginExpect = telnetData_.getUserNameExpect();
    // With no user-name expect, no newlines are sent and nothing is written, so login starts
    // directly with the password step.
    if ((loginExpect == null) || (loginExpect.length() == 0)) {
      return "";      
    }

    // The value -1 marks "nothing to restore"; setTimeout hands back negative inputs unchanged, so
    // a negative configured timeout also skips the restore below.
    long oldTimeout = -1;

    // ログインで利用するタイムアウト値を設定
    if (this.loginTimeout_ != null) {
      oldTimeout = setTimeout(loginTimeout_.getUserIdTimeout());
    }    
    
    // Records whether reception ended on the user-name prompt or on the backup string.
    LoginReceiveRule rule = new LoginReceiveRule();
    // number_of_enter 回の改行を送りながら、ユーザー名のプロンプトを待つ
    EnterLoopThread enterLoop = new EnterLoopThread();
    // Started before the blocking read so that its newlines can wake the device while this thread
    // waits on the reader.
    enterLoop.start();
    String result;
    try {
      // The rule decides which received line ends reception; the text read so far becomes this
      // step's result.
      result = new LineReceiver(rule).receive(prompt_.getReader());
    } finally {
      // Stops any remaining newlines once the prompt arrives or the read fails; join makes sure no
      // stray newline is written after the user name.
      enterLoop.interrupt();
      try {
        enterLoop.join();
      } catch (InterruptedException e) {
        // Restores the interrupt flag that join cleared, so callers can still see it.
        Thread.currentThread().interrupt();
      }
    }
    // Checked after the enter thread has stopped, so the exception leaves no thread writing to the
    // connection.
    if (rule.getResultState() == LoginReceiveRule.BACKUP_STRING) {
      // back up したい
      log_.debug("throw BackupConnectException");
      throw new BackupConnectException();
    }

    // タイムアウトの値を復旧
    if (oldTimeout > -1) {
      prompt_.setTimeout(oldTimeout);
    }

    log_.debug("send telnet_user_name");
    // The user name comes from the node profile property telnet_user_name and is followed by the
    // configured newline character, then flushed.
    prompt_.getWriter().print(
        prompt_.getNodeProfile().getProperty("telnet_user_name"));
    prompt_.getWriter().print(telnetData_.getNewLineCharacter());
    prompt_.getWriter().flush();
    
    log_.debug("end userID()");

    return result;
  }

  /**
   * ログイン時の受信ルール
   * 
   */
  private class LoginReceiveRule implements LineReceiver.Rule {

    /**
     * resultState_ stays NONE until isEnd accepts a line, then holds USER_NAME_EXPECT or
     * BACKUP_STRING.
     */
    public static final int NONE = 0;
    public static final int USER_NAME_EXPECT = 1;
    public static final int BACKUP_STRING = 2;

    private int resultState_ = NONE;
    
    public boolean isEnd(String line) {

      // Substring match; it is tested before the backup string, so a line containing both counts
      // as the user-name prompt.
      if (line.indexOf(telnetData_.getUserNameExpect()) != -1) {
        resultState_ = USER_NAME_EXPECT;
        return true;
      }

      // The backup string is optional; when it is null, only the user-name prompt can end
      // reception.
      if ((telnetData_.getBackupString() != null)
          && (line.indexOf(
              telnetData_.getBackupString()) != -1)) {
        resultState_ = BACKUP_STRING;
        return true;
      }
      
      // Returning false keeps LineReceiver reading further lines.
      return false;
    }
    
    public int getResultState() {
      return resultState_;
    }
  }

  /**
   * 改行をコマンドに代わってデバイスに送るスレッド
   * 
   */
  private class EnterLoopThread extends Thread {
    /**
     * The thread is renamed for log output, and any Throwable is logged here so a failed write
     * does not escape the thread silently.
     */
    @Override
    public void run() {
      Thread.currentThread().setName("EnterLoop");
      try {
        loop();
      } catch (Throwable e) {
        log_.error("catch throwable", e);
      }
    }

    private void loop() {
      log_.debug("start EnterLoopThread");
      // Each pass sleeps enterWait seconds and then sends one newline, e.g. 3 enters with a 2 s
      // wait send newlines at about 2, 4 and 6 s. An interrupt is only noticed during a sleep and
      // ends the loop early.
      for (int i = 0; i < telnetData_.getNumberOfEnter(); i++) {
        try {
          log_.debug("sleep " + (telnetData_.getEnterWait() * 1000L));
          Thread.sleep(telnetData_.getEnterWait() * 1000L);
        } catch (InterruptedException e) {
          log_.debug("EnterLoopThread interrupted");
          return;
        }
        
        log_.debug("send enter");
        prompt_.getWriter().print(telnetData_.getNewLineCharacter());
        prompt_.getWriter().flush();
      }

      log_.debug("end EnterLoopThread");      
    }
  }

  /**
   * Mirrors userID() for the password: it is skipped entirely when no password expect is
   * configured, and it uses the password login timeout when one is given.
   */
  private String password() throws IOException {

    String passwordExpect = telnetData_.getPasswordExpect();
    if ((passwordExpect == null) || (passwordExpect.length() == 0)) {
      return "";      
    }

    long oldTimeout = -1;

    // ログインで利用するタイムアウト値を設定
    if (this.loginTimeout_ != null) {
      oldTimeout = setTimeout(this.loginTimeout_.getPasswordTimeout());
    }    
    
    // Reads from the prompt's reader for the password expect string; the received text is returned
    // to login().
    String result = new ExpectReceiver(
        passwordExpect).receive(prompt_.getReader());

    // タイムアウトの値を復旧
    if (oldTimeout > -1) {
      prompt_.setTimeout(oldTimeout);
    }
    
    // The password comes from the node profile property telnet_password and is followed by the
    // newline character.
    prompt_.getWriter().print(
        prompt_.getNodeProfile().getProperty("telnet_password"));

    prompt_.getWriter().print(telnetData_.getNewLineCharacter());
    prompt_.getWriter().flush();
    
    return result;
  }

  /**
   * 受信
   * @return 受信した文字
   * @throws IOException 接続に不備がある場合
   */
  @Override
  public String receive() throws IOException {

    // A null expectPrompt_ marks the first receive; initializeExpectPrompt() is called on both
    // branches, so this block runs only while the field is still null.
    if (expectPrompt_ == null) {
      log_.debug("expectPrompt is null");
      
      // 最初のインタープリタ解析を優先
      Interpreter firstPrompt = telnetData_.getFirstPromptInterpreter();
      if (firstPrompt != null) {
        // When a first-prompt interpreter exists, its result is returned directly and
        // super.receive() is not called on this round.
        String result = firstPrompt();
        initializeExpectPrompt();
        return result;
      } else {
        initializeExpectPrompt();
      }
    }
    
    return super.receive();
  }


  /**
   * 最初のプロンプト受信
   * @return 受信した文字列
   * @throws IOException 入出力例外
   */
  private String firstPrompt() throws IOException {
    
    log_.debug("search firstPrompt");
    
    long oldTimeout = -1;

    // ログインで利用するタイムアウト値を設定
    if (this.loginTimeout_ != null) {
      oldTimeout = setTimeout(this.loginTimeout_.getFirstPromptTimeout());
    }    
    
    // FirstPromptReceiver gets the telnet data, the reader and this context's parse context, and
    // its received text becomes the first receive() result.
    String result = new FirstPromptReceiver(
        this.telnetData_, prompt_.getReader(), this.context_).receive();

    // タイムアウトの値を復旧
    if (oldTimeout > -1) {
      prompt_.setTimeout(oldTimeout);
    }
    
    return result;
  }

  /**
   * タイムアウト値をセットする。
   * @param timeout タイムアウト値
   * @return 変更前のタイムアウト値
   * @throws IOException 
   */
  private long setTimeout(long timeout) throws IOException {
    // A negative timeout means "leave the current one"; it is returned as-is so the callers'
    // oldTimeout > -1 test skips restoring. Otherwise the previous timeout is returned for later
    // restoration.
    if (timeout < 0) {
      return timeout;
    }
    
    long oldTimeout = prompt_.getTimeout();
    prompt_.setTimeout(timeout);
    return oldTimeout;
  }
}
