/*
 * Reads text from a Reader until the latest line matches one of a list of regex cases, and returns
 * all text read during that call. Cases are tried in list order with the default case appended
 * last, and the first match is kept in lastMatch_ for getLastMatch. A null default puts the
 * receiver in exit-wait mode. In that mode EOF, a read error or the node-disconnect message end
 * the call as a disconnection, with lastMatch_ set to null.
 */
package voss.configurator.telnet;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.TelnetPromptMessage;

public class CaseReceiver implements Receiver {

	private final Log log_ = LogFactory.getLog(CaseReceiver.class);
	
	/** Case オブジェクトのリスト 受信データのパターンと送信データを含みます。	 */
	private final List<Case> caseList_;
	/** デフォルト Case オブジェクト 最後まで受信データのパターンと一致しない場合に有効になります。 */
	private final Case defaultCase_;
	
	/** 引数で渡されたラインに一致したCaseオブジェクトを保持します。 */
	private Case lastMatch_;
	
	/** AMSノード切断メッセージのCaseオブジェクトです。 */
	private static Case amsNodeDisconnectMessageCase_ = new Case("\\Q" + TelnetPromptMessage.getNodeDisConnectedMessage() + "\\E", null);

	
	/** 
	 * CaseReceiver コンストラクタです。
	 * @param caseList Case オブジェクトのリスト 受信データのパターンと送信データを含みます。
	 * @param defaultCase デフォルト Case オブジェクト nullの場合はexit待ちとなります。
	 */
	public CaseReceiver(List<Case> caseList, Case defaultCase){
		// Copies the list so that appending the default does not change the caller's list.
		caseList_ = new ArrayList<Case>(caseList);
		defaultCase_ = defaultCase;
		if(defaultCase_ != null){
			caseList_.add(defaultCase_);
		}
	}
	
	/**
	 * 受信処理を実施します。
	 * パターンマッチが行われます。
	 * @param in Reader 入力ストリーム
	 * @return プロンプト以下全ての受信データ
	 * @throws IOException 送受信に失敗した場合
	 */
	public String receive(Reader in)throws IOException{
		
		// 受信データ
		// 入力ストリームから読み込まれたデータを格納します。
		// プロンプト以下受信した文字も含みます。
		TelnetNormalizedBuffer buf = new TelnetNormalizedBuffer();
		
		// defaultがnullの場合はexitコマンド実行後の待ち状態
		if(duringExitWait()){
			log_.debug("exit-wait mode.");
		}
		
		for(;;){
			// read returns this call's whole buffer split on LF, so the last element is the newest
			// line; a buffer holding only LFs splits into an empty array, and reading resumes.
			String[] lines = read(in, buf);
			
			if(lines == null){
				log_.debug("disconnection detected.");
				lastMatch_ = null;
				return buf.toString();
			}else if(lines.length < 1){
				continue;
			}else{
				String response = lines[lines.length-1];
				log_.debug("read: " + response);
				if(matches(response)){
					log_.debug("match: " + lastMatch_);
					return buf.toString();
				}
				// exit待ち中にAMSノード切断メッセージを受信した場合は切断とみなす
				if( duringExitWait() && amsNodeDisconnectMessageCase_.mathes(response)){
					log_.debug("ams node disconnect message detected.");
					lastMatch_ = null;
					return buf.toString();
				}
			}
		}
	}

	private boolean matches(String response){
		Iterator iterator = caseList_.iterator();
		for(;iterator.hasNext();){
			Case each = (Case)iterator.next();
			if(each.mathes(response)){
				lastMatch_ = each;
				return true;
			}
		}
		return false;
	}
	
	private String[] read(Reader in, TelnetNormalizedBuffer buf) throws IOException {
		// 改行が来るか、受信データが途切れるまで読み込む
		int ch;
		while(true){
			try{
				ch = in.read();
			}catch(IOException e){
				// In exit-wait mode a read error or EOF means the peer disconnected, so null is
				// returned; otherwise the failure propagates.
				if(duringExitWait()){
					// exit待ち中のIOExceptionは切断とみなす
					log_.debug("IOException detected during exit-wait: " + e.getMessage());
					return null;
				}else{
					log_.error("Receive failed: received[" + buf.toString() + "]");
					throw e;
				}			
			}
			if(ch == -1){ // EOF
				if(duringExitWait()){
					log_.debug("EOF detected during exit-wait.");
					// 切断されたという前提なのでnullを返す。
					return null;
				}else{
					throw new IOException("EOF");
				}
			}
			buf.append((char)ch);
			if( ch == 0x0a ){
				// 改行が来たのでパターンマッチを実行
				break;
			}
			// Stops when the Reader has no more data ready, so a prompt without a newline (for
			// example "case1") is still matched.
			if( !in.ready() ){
				// データが来ていないと思われるので改行が無くてもパターンマッチを実行
				break;
			}
		}
		return buf.toString().split("\n");
	}

	private boolean duringExitWait() {
		if(defaultCase_ == null){
			// defaultがnullの場合はexit待ち
			return true;
			
		}else{
			return false;
		}
	}

	/**
	 * 引数で渡されたラインに一致したCaseオブジェクトを返します。
	 */
	public Case getLastMatch(){
		return lastMatch_;
	}
}
