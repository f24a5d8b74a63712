/*
 * Saves the running configuration of a Catalyst 6500 and checks where it was stored, as a
 * validator that CallCheckDefinition can create through call_class. isValid asks the telnet
 * utility for the configuration mode and storage location, then writes memory; for non-NVRAM
 * storage it also measures the free space that remains. Each step records its result in a field,
 * and getDetail turns those fields into a report that stops at the first value still missing. The
 * fields are never reset, so one instance describes one isValid call, and getDetail has to be
 * called after it.
 */
package voss.configurator.document;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.devicestatus.Catalyst6500TelnetUtil;
import voss.configurator.devicestatus.ParseFailedException;
import voss.configurator.server.MessageDialog;

/**
 * Catalyst6500で、write memoryを実行するためのバリデータ。
 * 
 * 保存するconfigがnvramに保存されるものか、それ以外のデバイスに保存されるものかを判断し、
 * nvramの場合はwrite memoryだけを行う。
 * それ以外の場合は、残りメモリをチェックをして、不足している場合は残りメモリを知らせるダイアログを表示する。
 *
 */
public class Catalyst6500SaveCheck implements CommandResponseValidater {
	/** ロガー */
	private static final Log log_ = LogFactory.getLog(Catalyst6500SaveCheck.class);
	
	/** config_modeの結果。NVRAM保存ならtrue */
	private Boolean isNvram_ = null;
	
	/** 保存先デバイスの残り容量(バイト) */
	private Integer remainBytes_ = null;
	
	/** 保存対象device名(bootflash:など) */
	private String configStrageDevice_ = null;
	
	/** 解析に失敗した場合のメッセージを保持 */
	private String parseFailDetail_ = null;
	
	/**
	 * The element is ignored; the constructor exists because CallCheckDefinition requires a public
	 * constructor that takes an Element.
	 */
	public Catalyst6500SaveCheck(Element element) {
		// do nothing.
		;
	}

	/**
	 * 以下のようにレスポンスを評価する。
	 * <ul>
	 *  <li>"show config mode"の結果がbinary保存ならtrue。
	 *  <li>現在の保存先がNVRAMの場合は"write memory"を実行してtrue。
	 *  <li>それ以外の場合は"write memory"を実行し、残り容量を確認してtrue。容量不足ならダイアログで通知する。
	 * </ul>
	 * ただし、結果解析に失敗した場合はfalse。
	 */
	@Override
	public boolean isValid(CommandResponseValidaterContext context)
			throws IOException {
		// context からプロンプト経由で通信をするユーティリティを生成。
		Catalyst6500TelnetUtil util = 
			new Catalyst6500TelnetUtil(); 
		
		// A ParseFailedException from any step turns into false with its message kept, while an
		// IOException from the connection propagates to the caller.
		try{
			// binary保存なら何もせずにtrue。
			if(util.isConfigModeBinary(context.getPrompt())){
				// The binary branch returns before isNvram_ is set, so getDetail then takes its
				// missing-value branch.
				return true;
			}
			// This assignment is what getDetail reads first; a null here means the run failed at
			// or before this step.
			isNvram_ = util.isConfigStoredInNvram(context.getPrompt());
			if(isNvram_){
				// With NVRAM storage the save is the only work done, and the device and remaining
				// space stay null.
				util.executeWriteMemory(context.getPrompt());
				return true;
			}
			else{
				// The write happens before the free-space query, so the remaining space reported
				// is measured after saving.
				util.executeWriteMemoryWithY(context.getPrompt());
				// hasEnoughSpace also fills configStrageDevice_ and remainBytes_, which the dialog
				// text and getDetail use.
				if(!hasEnoughSpace(context.getPrompt())){				
					// capacity判定失敗の場合、ユーザーに通知。
					if(context.getDialogService() != null){
						context.getDialogService().showDialog(
								new MessageDialog(
										"情報",
										"Switch "+context.getNodeName()+" において、\n"+
				                		"残りメモリが "+remainBytes_ +" です。\n"
								        ));					
					}
				}
				// Low space does not make the check fail; it is only reported through the dialog,
				// and only when a dialog service is present.
				return true;
			}
		}catch(ParseFailedException e){
			// 何か判定失敗の場合、メッセージを保持して、falseを返す。	
			parseFailDetail_  = e.getMessage();	
			// Fields assigned before the exception keep their values, which lets getDetail show
			// how far the run got.
			return false;
		}
	}

	/**
	 * 結果のisNvram_, configStrageDevice_, remainBytes_を評価して、メッセージを作る。
	 * 解析に失敗して一部の情報が無い場合は、その時点で失敗メッセージを付けて返す。
	 */
	@Override
	public String getDetail() {
		// Example: non-NVRAM storage on "bootflash:" with 1500000 bytes left gives "[nvram]
		// no\n[device] bootflash:\n[remain] 1500000\n"; NVRAM storage gives just "[nvram] yes"
		// with no trailing newline.
		StringBuffer result = new StringBuffer();
		result.append("[nvram] ");
		if(isNvram_ == null){
			result.append(parseFailDetail_+"\n");
			return result.toString(); 
		}
		else if(isNvram_){
			result.append("yes");
			return result.toString(); 
		}
		else{
			result.append("no");
		}
		result.append("\n");
		result.append("[device] ");
		if(configStrageDevice_ == null){
			result.append(parseFailDetail_+"\n");
			return result.toString(); 
		}
		else{
			result.append(configStrageDevice_);
		}
		result.append("\n");
		result.append("[remain] ");
		if(remainBytes_ == null){
			result.append(parseFailDetail_+"\n");
			return result.toString(); 
		}
		else{
			result.append(remainBytes_);
		}
		result.append("\n");
		return result.toString();
	}

	/**
	 * 保存先デバイスに十分な空きがあるか否かを判断する。
	 * <p>また、configStrageDevice_に、"bootflash:"などを設定する。ユーザーメッセージ作成に必要。</p>
	 * @param prompt 通信用プロンプト
	 * @return 残り容量が2,000,000バイト以上ならtrue
	 * @throws ParseFailedException 
	 */
	private boolean hasEnoughSpace(TelnetPrompt prompt) throws ParseFailedException, IOException {
		// Uses a separate utility instance; it shares nothing with the one in isValid except the
		// prompt.
		Catalyst6500TelnetUtil util = 
			new Catalyst6500TelnetUtil();
		configStrageDevice_ = util.getConfigStorageDevice(prompt);
		// The threshold is decimal, 2,000,000 bytes rather than 2 MiB.
		int leastAvailableSpace = 2*1000*1000;
		remainBytes_ = util.getFreeSpaceOfFileSystem(prompt,configStrageDevice_);
		log_.debug("remain: "+remainBytes_);
		// The comparison is strict, so exactly 2,000,000 bytes passes and 1,999,999 fails.
		if(remainBytes_ < leastAvailableSpace){
			return false;
		}
		return true;
	}
}
