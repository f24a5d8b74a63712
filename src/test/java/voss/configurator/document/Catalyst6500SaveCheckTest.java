/*
 * Runs Catalyst6500SaveCheck against TelnetPromptDummy, a prompt that returns canned output for
 * each command it receives. Each test first sets flags on the dummy to choose binary or text mode,
 * NVRAM or bootflash storage, the amount of free space, or a reply meant to break parsing. It then
 * asserts the boolean returned by isValid and prints getDetail. setUp builds a new validator
 * before every test, so the validator's fields never carry over from one test to the next. The
 * dummy tracks whether a write memory confirmation is pending, so "y" is accepted only right after
 * "write memory" on non-NVRAM storage.
 */
package voss.configurator.document;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.PromptState;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.telnet.IOStream;

public class Catalyst6500SaveCheckTest extends TestCase{
	private CommandResponseValidater validater_;
	
	/**
	 *  コマンドの送信に応じた応答を返すためのstate.
	 */
	private enum CommandState{
		/**
		 * No confirmation is pending, so "y" is treated as an unknown input.
		 */
		GENERAL,
		/**
		 * Set after "write memory" on non-NVRAM storage, until the next "y".
		 */
		WRITE_MEMORY_VERIFY
	}
	
	public void testBinary()throws Exception{
		// バイナリ保存を再現する。
		  TelnetPromptDummy prompt = new TelnetPromptDummy();
		  // Only the mode line changes, to "binary"; the validator is expected to return true
		  // without a save.
		  prompt.setBinary();
		  if(validater_.isValid(new CommandResponseValidaterContext(prompt,null))){
			  System.out.println(validater_.getDetail());
		  }
		  else{
			  fail();
		  }
	}
	
	/**
	 * The dummy's defaults are text mode, NVRAM storage and 2,000,000 bytes free, so this test
	 * needs no setup.
	 */
	public void testNvram()throws Exception{
		// nvramに保存する出力を返すダミープロンプト。
		  TelnetPrompt prompt = new TelnetPromptDummy();
		  // 保存処理が成功すればtrueが返る
		  if(validater_.isValid(new CommandResponseValidaterContext(prompt,null))){
			  System.out.println(validater_.getDetail());
		  }
		  else{
			  fail();
		  }
	}
	
	public void testNotNvramValid()throws Exception{
		  TelnetPromptDummy prompt = new TelnetPromptDummy();
		  // Storage moves to bootflash:file and write memory asks for confirmation; 2,000,000
		  // bytes still meets the threshold.
		  prompt.setNoNvram();
		  // 保存処理が成功すればtrueが返る
		  if(validater_.isValid(new CommandResponseValidaterContext(prompt,null))){
			  System.out.println(validater_.getDetail());
		  }
		  else{
			  fail();
		  }
	}
	
	public void testNotNvramNG()throws Exception{
		  TelnetPromptDummy prompt = new TelnetPromptDummy();
		  prompt.setNoNvram();
		  // The flash listing is replaced with a line that has no byte count, and the test expects
		  // isValid to return false.
		  prompt.setTftp();
		  // 残り容量の解析に失敗すればfalseが返る
		  if(validater_.isValid(new CommandResponseValidaterContext(prompt,null))){
			  fail();
		  }
		  System.out.println(validater_.getDetail());
	}
	
	public void testNotNvramLowRemain()throws Exception{
		  TelnetPromptDummy prompt = new TelnetPromptDummy();
		  prompt.setNoNvram();
		  // 0 bytes is below 2,000,000, yet isValid must still return true, because low space is
		  // only reported.
		  prompt.setRemain(0); // 空き容量0を設定
		  // 容量不足で true
		  if(validater_.isValid(new CommandResponseValidaterContext(prompt,null))){
			  System.out.println(validater_.getDetail());
		  }
		  else{
			  fail();
		  }
	}
	
	public void testNvramParseFail()throws Exception{
		  TelnetPromptDummy prompt = new TelnetPromptDummy();
		  // Only the mode line is returned, without the storage line, and the test expects false.
		  prompt.setNvramFail();
		  // nvramか否かの判定に失敗 false
		  if(validater_.isValid(new CommandResponseValidaterContext(prompt,null))){
			  fail();
		  }
		  System.out.println(validater_.getDetail());
	}
	
	public void testDeviceParseFail()throws Exception{
		  TelnetPromptDummy prompt = new TelnetPromptDummy();
		  prompt.setNoNvram();
		  // The storage line carries a value the test expects to fail parsing.
		  prompt.setDeviceFail();
		  // 保存先デバイスの判定に失敗 false
		  if(validater_.isValid(new CommandResponseValidaterContext(prompt,null))){
			  fail();
		  }
		  System.out.println(validater_.getDetail());
	}
	
	public void testRemainParseFail()throws Exception{
		  TelnetPromptDummy prompt = new TelnetPromptDummy();
		  prompt.setNoNvram();
		  // The flash listing comes back empty, and the test expects false.
		  prompt.setRemainFail();
		  // 残り容量の判定に失敗 false
		  if(validater_.isValid(new CommandResponseValidaterContext(prompt,null))){
			  System.out.println(validater_.getDetail());
			  fail();
		  }
		  System.out.println(validater_.getDetail());
	}
	
	// ========================================================================
	// 共通処理。
	// ========================================================================
	/**
	 * テスト対象のバリデータを作成。
	 */
	  @Override
	public void setUp() throws Exception {	
		  // ダミーのXML作成。
		  Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		  Element el = doc.createElement("root");
		  // The validator ignores this element, so a bare root element is enough.
		  validater_ = new Catalyst6500SaveCheck(el);
	  }
	  
	  @Override
	public void tearDown(){
		  validater_ = null;
	  }
	  
	  // Private Class ==============================================================
	  /** ダミープロンプト。コマンドに応じた応答を返す。*/
	  class TelnetPromptDummy implements TelnetPrompt{
		// 出力制御パラメータ。
		private boolean binary_ = false;
		/**
		 * The defaults describe a normal NVRAM save.
		 */
		private boolean nvram_ = true;
		private boolean tftp_ = false;
		/**
		 * Exactly the validator's minimum, so the default passes the space check.
		 */
		private int remainBytes_ = 2*1000*1000;
		private boolean nvramFail_ = false;
		private boolean deviceFail_ = false;
		private boolean remainFail_ = false;
		
		/**
		 * Changed only by "write memory" and "y" inside sendCommand.
		 */
		private CommandState state_ = CommandState.GENERAL;
		
		@Override
		public String login() throws IOException { return null; }
		public void setBinary(){ binary_ = true;}
		public void setDeviceFail(){ deviceFail_ = true;}
		@Override
		public void logout() throws IOException { ; }
		@Override
		public Reader getReader() { return null; }
		@Override
		public PrintWriter getWriter() { return null; }
		@Override
		public IOStream getIO() { return null; }
		@Override
		public NodeProfile getNodeProfile() { return null; }
	
		@Override
		public PromptState getPromptState() { return null; }

		@Override
		public void setPromptState(PromptState state) { return; }

		@Override
		public boolean isLogin() { return false; }

		@Override
		public int getTimeout() throws IOException { return 0; }

		@Override
		public void setTimeout(long time) throws IOException { return; }

		@Override
		public void close() throws IOException { return; }
		
		/**
		 * Only four command strings are answered; any other command throws IOException, which
		 * isValid does not catch.
		 */
		@Override
		public String sendCommand(String command) throws IOException {
			System.out.println("[command] "+command);
			StringBuffer result = new StringBuffer();
			if(command.equals("show config mode")){
				result.append("System configuration mode set to "+(binary_ ? "binary" : "text")+".\n");
				// Returns the mode line alone, without the storage line.
				if(nvramFail_){
					return result.toString();
				}
				// nvramでなければ、bootflash:とか。
				result.append("System configuration file ");
				if(deviceFail_){
					result.append("= hogehoge");
				}
				else if(nvram_){
					result.append("set to nvram.");
				}
				else{
					result.append("= bootflash:file");
				}
			}
			else if(command.equals("show flash bootflash:")){
				if(remainFail_){
					result.append("");
				}
				else{
					if(tftp_){
						result.append("TFTP session is progress");
					}
					else{
						// With the default this prints "2000000 bytes available (20294092 bytes
						// used)".
						result.append(
								remainBytes_
								+" bytes available (20294092 bytes used)");					
					}
				}
			}
			else if(command.equals("write memory")){
				// NVRAM storage returns empty output with no confirmation prompt.
				if(nvram_){
					;
				}
				else{
					result.append("hogehgoe [n]?");
					// The reply ends in a "[n]?" prompt, and the state records that a "y" is
					// expected.
					state_ = CommandState.WRITE_MEMORY_VERIFY;
				}
			}
			else if(command.equals("y")){
				// write memoryの確認への応答。
				if(state_ == CommandState.WRITE_MEMORY_VERIFY){
					result.append("");
					state_ = CommandState.GENERAL;
				}
				else{
					// This text, shaped like a shell's unknown-command error, appears when "y"
					// comes without a pending confirmation.
					result.append("'y' は、内部コマンドまたは外部コマンド、\n"
							+"操作可能なプログラムまたはバッチ ファイルとして認識されていません。");
				}
			}
			else{
				// Any command the validator was not expected to send ends the test with an
				// IOException.
				throw new IOException();
			}
			System.out.println(result.toString());
			return result.toString();			
		}
		public void setNoNvram() {
			this.nvram_ = false;
		}
		public void setTftp() {
			this.tftp_ = true;
		}
		public void setRemain(int remain) {
			this.remainBytes_ = remain;
		}
		public void setNvramFail() {
			nvramFail_ = true;
		}
		public void setRemainFail() {
			remainFail_ = true;
		}  
	  }
}
