package voss.configurator.telnet;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Case implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 受信データのパターン */
	private Pattern receivePattern_;
	/** 送信データ */
	private String response_;
	
	/**
	 * Caseコンストラクタです。
	 * @param receiveRegex 受信データのパターン 正規表現形式
	 * @param response 送信データ
	 */
	public Case(String receiveRegex, String response){
		// Compiled once here; an invalid regex throws from the constructor.
		receivePattern_ = Pattern.compile(receiveRegex);
		response_ = response;
	}
	
	/**
	 * 受信データのパターン 正規表現形式 を取得します。
	 * @return 受信データのパターン 正規表現形式
	 */
	public String getReceiveRegex(){
		return receivePattern_.pattern();
	}
	
	/**
	 * 送信データを取得します。
	 * @return 送信データ、nullの場合もある。
	 */
	public String getResponse(){
		return response_;
	}
	
	/**
	 * 文字列形式です。
	 * @return 文字列
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append("Case(");
		buff.append(receivePattern_.pattern());
		buff.append(", ");
		// A null response prints as "null".
		buff.append(response_);
		buff.append(")");
		return buff.toString();
	}
	
	/**
	 * 引数が、この受信データのパターンと一致するか調べます。
	 * @param input 文字列
	 * @return 一致した場合はtrue、一致しなかった場合はfalse
	 */
	public boolean mathes(String input){
		// match() は全文一致との比較されるため使用できない
		// lookingAt() は前方一致をチェックする
		Matcher matcher = receivePattern_.matcher(input);
		// Prefix match: pattern "case1" matches "case1 foo" but not "x case1".
		return matcher.lookingAt();
	}
	
	/**
	 * 送信データを設定しているかどうか調べます。
	 */
	public boolean isResponseDefined(){
		// nullまたは長さがないとき（空文字）は未設定とみなす
		if (getResponse() != null && getResponse().length() > 0){
			return true;
		}
		// null or 空文字の場合はfalse
		return false;
	}
}
