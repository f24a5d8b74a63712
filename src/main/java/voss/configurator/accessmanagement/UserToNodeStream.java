/*
 * Copies bytes typed by the user to the node's output stream one at a time and logs them line by
 * line. run reads from userIO_ under its lock and forwards each byte at once. It also appends the
 * normalized character to logBuffer_, which is flushed as a communication log entry (also written
 * to the user log) whenever the subclass's isReachedToEndOfLine reports a complete line. On end of
 * input, an IOException, or isEnd_ being set, the remaining buffer is flushed and reverseStream_
 * is closed.
 */
package voss.configurator.accessmanagement;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.DocumentException;
import voss.configurator.document.Node;
import voss.configurator.document.telnet.TelnetData;
import voss.configurator.telnet.IOStream;

/**
 * ユーザーからノードへの送信ストリーム
 */
public abstract class UserToNodeStream extends CommunicationStream{
	private static final Log log_ = LogFactory.getLog(UserToNodeStream.class);

	private final OutputStream outputStream;
	
	/**
	 * コンストラクタ
	 * @param userIO ユーザー側通信ストリーム
	 * @param io ノード側通信ストリーム
	 * @param node コンフィグレーションオブジェクト
	 * @param userLogWriter ログ出力
	 * @throws IOException 
	 * @throws DocumentException
	 */
	public UserToNodeStream(TelnetIO userIO, IOStream io, Node node,
			TelnetData telnetData, UserLogWriter userLogWriter) throws IOException, DocumentException {
		super(userIO,io,node,userLogWriter ,UserLogWriter.SEND_DIRECTION);
		this.outputStream=io.getOutputStream();
    }
	public void send(String text)throws IOException{
		// getBytes uses the platform default charset; the bytes are flushed once at the end and,
		// unlike run, nothing is logged.
		for (byte b : text.getBytes() ) {
			outputStream.write( b );
		}
		outputStream.flush();
	}

	/**
	 * 処理本体
	 */
	public void run(){
		try{
			log_.info("+- UserToNodeStream start("+this+")");

			do{
				//userIO を unlockして監視してるので他スレッドから入れ替わる事が有る。
				//必ず割り込まれないように read が終わったら必ず lock する
				int inchar;
				synchronized(this.userIO_){
					inchar=this.userIO_.rawRead();
					// When isEnd_ is set during a read, the byte is pushed back with unread, so
					// the next reader of userIO_ receives it instead of this stream forwarding it.
					if(isEnd_){
						log_.debug("unread");
						this.userIO_.unread(inchar);
						break;
					}
				}
				if(inchar==-1){
					break;
				}
		
				// The log holds the normalized character, while the node receives the raw byte
				// below.
				logBuffer_.append(this.userIO_.normalizeCode(inchar));
				
				outputStream.write(inchar);
				outputStream.flush();
				
				flushLogBufferIfEOL();
			}while(true);
				
		}catch(IOException e){
			log_.info("UserToNodeStream io disconnect "+e);
		}finally{
			endLogBuffer();
			try{
				reverseStream_.close();
			}catch(IOException e){
				log_.info("UserToNodeStream reverse close "+e);
			}
		}
		log_.info("+- UserToNodeStream close");
	}

	private void flushLogBufferIfEOL() {
		if(isReachedToEndOfLine()){
			flushLogBuffer();
		}
	}
	private void flushLogBuffer(){
		if(logBuffer_.length()>0){
			userLogWriter_.writeAmsCommunicationLog(direction_,logBuffer_.toString(),true);
		}
		// The buffer is cleared even when it was empty, so each logged entry starts from fresh
		// input.
		logBuffer_.delete(0, logBuffer_.length());		
	}
	protected abstract boolean isReachedToEndOfLine();

	private void endLogBuffer() {
		flushLogBuffer();
	}
}
