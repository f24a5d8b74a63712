/*
 * Reads one call_check_definition element of a check list and keeps its name, command and response
 * texts, skip and retry flags, wait time, and the CommandResponseValidater that will run the
 * check. The constructor does all the parsing, in a fixed order, and the getters only return the
 * stored results. The validator is either the default XmlCommandResponseValidater or a class named
 * in call_class, built by reflection through a public constructor that takes the Element.
 * getMustArguments collects the variable names used in the stored texts so that callers can check
 * which values must be supplied.
 */
package voss.configurator.document;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.server.CheckDefinition;

/**
 * call check_definition要素をラップして、内部でコマンド実行、レスポンス判定を行うクラス。
 * call_class属性でCommandResponseValidaterの実装クラスを指定できる。
 */
public class CallCheckDefinition extends ConfigIDRecord implements CheckDefinition {
	/** デバイスに送信するコマンド */
	private List<String> command_ = new ArrayList<String>();

	/** デバイスからの出力に含むべきキーワード. */
	private List<String> response_ = new ArrayList<String>();

	/** コマンド送信と結果判定用オブジェクト */
	private CommandResponseValidater commandResponseValidater_; 	

	/**
	 * True only when the skip attribute is exactly "yes"; set once by setSkip in the constructor.
	 */
	private boolean isSkip_;
	/**
	 * True only when the retry attribute is exactly "yes"; set once by setRetry in the
	 * constructor.
	 */
	private boolean isRetry_;
	
	/** このオブジェクトの名前。 */
	private final String name_;
	
	/** wait属性で指定された待ち時間。指定が無ければ0。 */
	private int waitTime_;

	/**
	 * コンストラクタ。
	 * 
	 * <p>XMLのcheck要素を解析して、内容を読み込む</p>
	 * @param check_element 自分のcheck要素
	 * @param checkList このオブジェクトを保持しているCheckListのオブジェクト。
	 * @throws DocumentException name属性が無い場合、call_classの生成に失敗した場合など。
	 */
	public CallCheckDefinition(Element check_element,CheckList checkList) throws DocumentException {
		// このcheck_definitionのIDを求めて保持。
		super(new ConfigIdentifier(checkList.getDeviceIdentifier(),check_element));		
		
		// The name is read first, so a missing name attribute fails with DocumentException before
		// any command, response or validator is built.
		name_	= DocumentUtil.getMustAttribute(check_element,"name");
		// Commands and responses are stored before the validator is created, and the validator
		// receives the same element.
		setCommand(check_element);
		setResponse(check_element);		
		setSkip(check_element);
		setRetry(check_element);
		setCommandResponseValidater(check_element);
		setWaitTime(check_element);
	}
	
	/** wait属性から待ち時間を設定する。 */
	private void setWaitTime(Element checkElement){
		// DOM getAttribute returns an empty string for a missing attribute, so the length check is
		// what selects the default of 0.
		String wait = checkElement.getAttribute("wait");
		if(wait != null && wait.length() != 0){
			// For example, wait="30" gives 30. A non-numeric value such as "abc" throws
			// NumberFormatException, which leaves the constructor unwrapped rather than as a
			// DocumentException.
			waitTime_ = Integer.parseInt(wait);
		}
		else{
			waitTime_ = 0;
		}
	}
	
	public String getName(){
		return name_;
	}

	/**
	 * XMLから属性skipをみて、isSkip_を設定するだけ
	 */
	private void setSkip(Element element) {
		// Only the exact lowercase "yes" enables skipping; "YES", "true" or an absent attribute
		// all give false.
		if(element.getAttribute("skip").equals("yes")){
			isSkip_ = true;
		}
		else{
			isSkip_ = false;
		}
	}

	/** 
	 * skip属性が"yes"ならtrueを返す。
	 * @return
	 */
	public boolean isSkip() {
		return isSkip_;
	}

	/**
	 * XMLのcheck要素から、retry属性をみて、isRetry_を設定する。
	 * @param checkElement check要素。
	 */
	private void setRetry(Element checkElement) {
		// Same rule as skip: only the exact string "yes" gives true.
		if(checkElement.getAttribute("retry").equals("yes")){
			
			isRetry_ = true;
		}
		else{
			isRetry_ = false;
		}
	}

	/**
	 * retry属性が"yes"ならtrueを返す。
	 * @return
	 */
	public boolean isRetry() {
		return isRetry_;
	}

	/**
	 * XMLのcheck要素の"call_class"の名前からCommandResponseValidaterを生成し、commandResponseValidater_に設定。
	 * XMLに指定が無い場合、XmlCommandResponseValidaterを生成する。
	 * @param checkElement XMLのcheck要素
	 * @throws DocumentException call_class属性の名前からインスタンスを生成できなかった場合。
	 */
	private void setCommandResponseValidater(Element check_element) throws DocumentException {
		String call_class = check_element.getAttribute("call_class");
		if(call_class == null || call_class.length() == 0){
			// No call_class attribute means the element itself is interpreted by the default
			// XML-driven validator.
			commandResponseValidater_ = new XmlCommandResponseValidater(check_element,true);
		} 
		else{	
			try{
				// Class.forName needs the binary name (an outer class and nested class are joined
				// by '$'). getConstructor finds only a public constructor whose single parameter
				// is Element, so a class with just a no-argument constructor fails with
				// NoSuchMethodException.
				Constructor cons = Class.forName(call_class).getConstructor(new Class[]{Element.class});
				// A class without CommandResponseValidater fails here with ClassCastException. An
				// exception thrown inside the target constructor arrives wrapped in
				// InvocationTargetException.
				commandResponseValidater_ = (CommandResponseValidater)cons.newInstance(new Object[]{check_element});
			} catch(ClassCastException e) {
				// Every reflection failure below is wrapped the same way with the original
				// exception kept as the cause, and the tests tell the failures apart through
				// getCause.
				throw new DocumentException("call_classの生成に失敗しました。("+e.getMessage()+")",e);
			} catch(InstantiationException e) {
				throw new DocumentException("call_classの生成に失敗しました。("+e.getMessage()+")",e);
			} catch(IllegalAccessException e) {
				throw new DocumentException("call_classの生成に失敗しました。("+e.getMessage()+")",e);
			} catch(SecurityException e) {
				throw new DocumentException("call_classの生成に失敗しました。("+e.getMessage()+")",e);
			} catch(IllegalArgumentException e) {	
				throw new DocumentException("call_classの生成に失敗しました。("+e.getMessage()+")",e);
			} catch(InvocationTargetException e) {
				throw new DocumentException("call_classの生成に失敗しました。("+e.getMessage()+")",e);
			} catch(NoSuchMethodException e) {
				throw new DocumentException("call_classの生成に失敗しました。("+e.getMessage()+")",e);
			}	catch(ClassNotFoundException e) {
				throw new DocumentException("call_classの生成に失敗しました。("+e.getMessage()+")",e);
			}
		}
	}

	/**
	 * Returns the validator fixed at construction; it is never null after a successful
	 * constructor.
	 */
	public CommandResponseValidater getValidator(){
		return commandResponseValidater_;	
	}
	
	public int getWaitTime(){
		return waitTime_;
	}
	
	/**
	 * XMLから、command要素を検索してcommand_に設定する。
	 * @param check_element
	 */
	private void setCommand(Element check_element) {
		// commandを保持
		NodeList nodeList = check_element.getElementsByTagName("command");
		
		// getElementsByTagName searches all descendants in document order, so nested command
		// elements are collected as well, each with its body normalized.
		for(int i=0; i<nodeList.getLength(); i++){
			command_.add(DocumentUtil.getNormalizeBody((Element)nodeList.item(i)));
		}
	}
	
	/**
	 * XMLのresponse要素を検索してresponse_に設定する。
	 * @param check_element
	 */
	private void setResponse(Element check_element){
		// responseを保持
		NodeList nodeList = check_element.getElementsByTagName("response");
		
		// Collected the same way as commands: every response descendant, in document order.
		for(int i=0; i<nodeList.getLength(); i++){
			response_.add(DocumentUtil.getNormalizeBody((Element)nodeList.item(i)));
		}
	}
	
	/**
	 * command, response中の必須引数名を返す。
	 * 引数名は重複も含んでいる。
	 * @return
	 */
	public List<String> getMustArguments(){
		// Names from commands come first, then names from responses. Nothing is deduplicated, so a
		// variable used in two commands appears twice.
		List<String> vars = new ArrayList<String>();
		for(String s : command_){
			vars.addAll(VariableUtil.getVariableNames(s));
		}
		for(String s : response_){
			vars.addAll(VariableUtil.getVariableNames(s));
		}
		return vars;
	}
}
