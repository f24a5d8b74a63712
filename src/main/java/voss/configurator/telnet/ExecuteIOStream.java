/*
 * Starts an external command and exposes its stdout and stdin as an IOStream through
 * ProxyIOStream, whose close shuts both pipes and then destroys the process.
 */
package voss.configurator.telnet;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 外部プログラムを起動し、その標準出力を入力、標準入力を出力とする IOStream。
 * close() でプログラムを終了させる。標準エラーはこのプロセスの標準エラーへそのまま流す。
 */
public class ExecuteIOStream extends FilterIOStream {
	private static final Log log_ = LogFactory.getLog(ExecuteIOStream.class);

	public ExecuteIOStream(String[] cmdarray) throws IOException {
		super(start(cmdarray));
	}

	private static IOStream start(String[] cmdarray) throws IOException {
		log_.debug("execute " + String.join(" ", cmdarray));
		// Inheriting stderr keeps the program's error messages out of the data read from its
		// stdout.
		final Process process = new ProcessBuilder(cmdarray)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		return new ProxyIOStream(process.getInputStream(), process.getOutputStream(),
				() -> process.destroy());
	}
}
