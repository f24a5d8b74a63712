/*
 * Holds one CLI mode parsed from a mode element: its prompt character, its exit command, and a set
 * of ModeChange transitions. The constructor reads the prompt, then the exit command, then the
 * transitions, because transitions in the "default" mode are compared against the exit command.
 * command() returns a transition whose compiled trigger matches a context. getNewModeFor resolves
 * that transition's target through the owning TelnetData, or returns null for an exit. ModeChange
 * compiles its trigger into an Interpreter and carries an optional expect, response, user-name and
 * password expects, or a list of cases.
 */
package voss.configurator.document.telnet;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.document.DocumentException;
import voss.configurator.document.DocumentUtil;
import voss.configurator.interpreter.CompileException;
import voss.configurator.interpreter.Context;
import voss.configurator.interpreter.Interpreter;
import voss.configurator.interpreter.TemplateCompiler;
import voss.configurator.interpreter.Type;
import voss.configurator.telnet.Case;

/**
 * <p>mode が孕む文脈（コンテキスト）を代理するクラス</p>
 * 基本的なモード遷移に関する情報を保持する
 */
public class Mode implements Serializable {

  /** serialVersionUID */
  private static final long serialVersionUID = 1L;
  private static final Log log_ = LogFactory.getLog(Mode.class);
  
  /** prompt */
  private String prompt_;
  
  /** コマンドのインタープリタ解析 */
  private Set<ModeChange> modeChangeSet_;

  /** exit コマンド */
  private String exitCommand_;
  
  private final String name_;
  
  /** TelnetData */
  private TelnetData telnetData_;

  public Mode(TelnetData telnetData, Element element
      ) throws DocumentException {
    // Takes the name from the element's name attribute; DOM getAttribute yields an empty string
    // when the attribute is absent.
    this (telnetData, element, element.getAttribute("name"));
  }
  
  /**
   * コンストラクタ
   * @param name モード名
   * @param telnetData この Mode を有する TelnetData
   * @param element mode 記述要素
   * @throws DocumentException 文書の記述エラーの場合
   */
  public Mode(TelnetData telnetData, Element element,
      String name) throws DocumentException {

    // Created first because setModeChange and initializeForDefaultMode add to it.
    modeChangeSet_ = new HashSet<ModeChange>();
    
    telnetData_ = telnetData;
    name_ = name;
    setPromptInterpreter(element);
    // Must run before setModeChange, which reads exitCommand_.
    setExitCommand(element);
    setModeChange(element);
  }
  
  /**
   * デフォルトモードとして初期化する
   * @throws DocumentException 文書記述エラー
   */
  private void initializeForDefaultMode() throws DocumentException {
    // Implicit exit transition: it has an empty target name, its trigger is compiled from the exit
    // command, and isExit is true, so getNewModeFor returns null for it.
    modeChangeSet_.add(
        new ModeChange("", exitCommand_, true));
  }
  
  /**
   * モード名を取得する。
   * @return モード名
   */
  public String getName() {
    return name_;
  }
  
  /**
   * TelnetData を取得する。
   * @return TelnetData インスタンス
   */
  public TelnetData getTelnetData() {
    return telnetData_;
  }
  
  /**
   * モード変化を設定する。
   * @param element mode 記述要素
   * @throws DocumentException 文書エラーの場合
   */
  private void setModeChange(Element element) throws DocumentException {

    NodeList nodeListModeChange = element.getElementsByTagName("mode_change");
    
    boolean defaultExitDefined = false;
    
    for (int i = 0; i < nodeListModeChange.getLength(); i++) {
      try {
      Element item = (Element) nodeListModeChange.item(i);
      // In the default mode, a mode_change whose trigger text equals the exit command exactly
      // becomes an exit transition; e.g. exit "exit" with trigger "exit" goes through
      // createForDefaultExit.
      if (this.name_.equals("default") 
          && this.exitCommand_.equals(ModeChange.findTriggerCommnadString(item))) {
        // デフォルトモード且つ exit 指定の場合は exit を設定
        modeChangeSet_.add(ModeChange.createForDefaultExit(item));
        defaultExitDefined = true;
      } else {
        // それ以外は、通常登録
        modeChangeSet_.add(ModeChange.create(item));
      }
      } catch (DocumentException e) {
        // Prefixes the mode name so document errors show which mode failed.
        throw new DocumentException(
            "mode(" + this.getName() + "): " + e.getMessage(), e);
      }
    }

    // home mode で 且つ exit がセットされていない場合、強制設定する
    if (this.name_.equals("default") && !defaultExitDefined) {
      // The default mode always ends up with an exit transition, either from the document or
      // implicit.
      initializeForDefaultMode();
    }
  }
  
  /**
   * exit mode change 有効性を検証する。
   * @param typeDictionary type 辞書
   * @throws DocumentException 文書エラー
   */
  public void validateExitModeChange(
      final Map<String, Type> typeDictionary) throws DocumentException {
    
    // An empty exit command leaves nothing to check.
    if ((exitCommand_ == null) || (exitCommand_.length() == 0)) {
      log_.debug("empty exitCommand.");
      return;
    }
    
    // The exit text is run through each transition's trigger, e.g. exit "exit" passes in test_mode
    // because that mode has a transition triggered by "exit".
    Context context = new Context(exitCommand_, typeDictionary);
    for (ModeChange each : modeChangeSet_) {
      if (each.commandInterpreter_.isMatch(context)) {
        // 1 つでもヒットすれば OK
        return;
      }
    }

    // この場合は、exit に対応する mode change が定義されていない。すなわちエラーを返す。
    throw new DocumentException(this.getName() + " モードの exit に対応する mode_change が定義されていません。");
  }
  
  /**
   * prompt_interpreter を設定する
   * @param element mode 記述要素
   * @throws DocumentException 文書エラーの場合
   */
  private void setPromptInterpreter(
      Element element) throws DocumentException {
    NodeList nodeListPromptCharacter =
        element.getElementsByTagName("prompt_character");
    // getElementsByTagName searches all descendants in document order; only the first
    // prompt_character is used.
    if (nodeListPromptCharacter.getLength() == 0) {
      throw new DocumentException("no prompt_character");
    }
    prompt_ = DocumentUtil.getNormalizeBody(
        (Element) nodeListPromptCharacter.item(0));
  }
  
  /**
   * exit_command を設定する
   * @param element mode 記述要素
   * @throws DocumentException 文書エラーの場合
   */
  private void setExitCommand(
      Element element) throws DocumentException {
    NodeList nodeList = element.getElementsByTagName("exit");
    // The exit element is required, and only the first one found among all descendants is used.
    if (nodeList.getLength() == 0) {
      throw new DocumentException("no exit");
    }

    exitCommand_ = DocumentUtil.getNormalizeBody(
        (Element) nodeList.item(0));
  }

  
  /**
   * コマンドの実行
   * 
   * @param context コマンドコンテキスト
   * @return マッチした場合に ModeChange が返る
   * @throws IOException 入出力に不備がある場合
   */
  public ModeChange command(Context context) throws IOException {
    // HashSet order is unspecified, so when several triggers match, which transition is returned
    // is not fixed.
    Iterator<ModeChange> i = modeChangeSet_.iterator();
    while (i.hasNext()) {
      ModeChange modeChange = i.next();      
      if (modeChange.isMatch(context)) {
        //OK
        log_.debug("change mode:" + modeChange.getToModeName());
        return modeChange;
      }
    }
    // Null means the command does not change mode.
    return null;
  }

  /**
   * プロンプト文字列を取得する。
   * @return プロンプト文字列
   */
  public String getPrompt() {
    return prompt_;
  }


  /**
   * exit コマンドの文字列を取得する。
   * @return exit コマンドの文字列
   */
  public String getExitCommand() {
    return exitCommand_;
  }
  
  /**
   * ModeChange に対応する新しい Mode を取得する
   * @param modeChange 有効な ModeChange の参照
   * @return Mode モード（Exit の場合が null）
   * @throws DocumentException 有効な Mode 名が存在しない場合
   */
  public Mode getNewModeFor(ModeChange modeChange) throws DocumentException {
    // A target name that TelnetData cannot resolve surfaces as DocumentException from getMode.
    if (modeChange.isExit()) {
    // モードを抜ける指示の場合null を返す        
      return null;
    }
  
    // toMode に成り代わる
    return telnetData_.getMode(modeChange.getToModeName());
  }

  /**
   * ModeChange クラス
   * 
   */
  static class ModeChange implements Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    
    /** 移動先モード名 */
    private String toMode_;
    
    /** コマンドのインタープリタ解析 */
    private Interpreter commandInterpreter_;
    
    /** user name expect */
    private String userNameExpect_ = null;
    
    /** password expect */
    private String passwordExpect_ = null;

    /**
     * Stays null when getElementBody throws for a missing element; the same holds for response_.
     */
    private String expect_ = null;
    
    private String response_= null;
    
    private boolean isExit_ = false;
    
    private List<Case> caseList_ = new ArrayList<Case>();

    /**
     * True only when case elements are present, which detectCaseDefinition allows only without
     * expect, user_name_expect or password_expect.
     */
    private boolean caseDefined_;
    
    /**
     * コンストラクタ
     * @param toMode 遷移先モード
     * @param command 遷移時に発行するコマンド
     * @throws DocumentException 文書エラーの場合
     */
    public ModeChange(String toMode, String command) throws DocumentException {
      toMode_ = toMode;
      setTriggerCommand(command);
    }
    
    /**
     * Used by initializeForDefaultMode to build the implicit exit transition.
     */
    public ModeChange(String toMode, String command, boolean isExit) throws DocumentException {
      this (toMode, command);
      isExit_ = isExit;
    }
    
    private ModeChange(Element element) throws DocumentException {
      
      // Checked first, so conflicting definitions fail before the rest of the element is parsed.
      caseDefined_ = detectCaseDefinition(element);
      // The to_mode attribute is mandatory for every element-defined transition.
      toMode_ = DocumentUtil.getMustAttribute(element, "to_mode");
      setTriggerCommand(findTriggerCommnadString(element));
      setUserNameExpect(element);
      setPasswordExpect(element);
      setCase(element);
      try {
        expect_ = DocumentUtil.getElementBody(element, "expect");
      } catch (DocumentException e) {
        // ignore
      }
      
      try {
        response_= DocumentUtil.getElementBody(element, "response");
      } catch (DocumentException e) {
        // ignore
      }
    }

    /**
     * Each case needs a receive attribute and a response child, or DocumentException propagates;
     * cases keep document order.
     */
    private void setCase(Element element) throws DocumentException {
      NodeList cases = element.getElementsByTagName("case");
      if (cases.getLength() < 1) {
        return;
      }
      
      for (int i = 0; i < cases.getLength(); i++) {
        Element el = (Element) cases.item(i);
        String receive = DocumentUtil.getMustAttribute(el, "receive");
        String response = DocumentUtil.getElementBody(el, "response");
        caseList_.add(new Case(receive, response));
      }
    }

    /**
     * ケースが定義されているか確認する
     * @param element 要素
     * @return ケースが定義されている場合は true
     * @throws DocumentException expect または 
     *         user_name_expect / password_expect がさらに同居している場合
     */
    private boolean detectCaseDefinition(Element element
        ) throws DocumentException {
      // A case cannot be combined with expect, user_name_expect or password_expect; finding any of
      // them throws.
      boolean caseFound = false;
      if (element.getElementsByTagName("case").getLength() > 0) {
        caseFound = true;
        
        if (element.getElementsByTagName("expect").getLength() > 0) {
          throw new DocumentException(
              "expect と case が同時に定義されています。");      
        }
        
        if (element.getElementsByTagName("user_name_expect").getLength() > 0
            || element.getElementsByTagName("password_expect").getLength() > 0) {
          throw new DocumentException(
              "user_name_expect / password_expect と case が同時に定義されています。");              
        }
      }
      return caseFound;
    }

    public boolean isCaseDefined() {
      return caseDefined_;
    }
    
    public boolean isExit() {
      return isExit_;
    }
    
    public String getUserNameExpect() {
      return userNameExpect_;
    }
    
    public String getPasswordExpect() {
      return passwordExpect_;
    }

    public String getExpect() {
      return expect_;
    }    
    
    public String getResponse() {
      return response_;
    }
    private void setUserNameExpect(
        Element element) throws DocumentException {
      NodeList nodeList = element.getElementsByTagName("user_name_expect");
      if (nodeList.getLength() == 0) {
        return;
      }
      
      userNameExpect_ = DocumentUtil.getNormalizeBody(
          (Element) nodeList.item(0));
    }    

    private void setPasswordExpect(
        Element element) throws DocumentException {
      NodeList nodeList = element.getElementsByTagName("password_expect");
      if (nodeList.getLength() == 0) {
        return;
      }
      
      passwordExpect_ = DocumentUtil.getNormalizeBody(
          (Element) nodeList.item(0));
    }    

    /**
     * Static so that Mode can compare trigger text with the exit command before a ModeChange
     * exists; only the first trigger_command counts.
     */
    private static String findTriggerCommnadString(
        Element element) throws DocumentException {
      NodeList nodeListTriggerCommand = element.getElementsByTagName("trigger_command");
      if (nodeListTriggerCommand.getLength() == 0) {
        throw new DocumentException("no trigger_command");
      }
      String triggerCommandString = DocumentUtil.getNormalizeBody(
          (Element) nodeListTriggerCommand.item(0));
      return triggerCommandString;
    }
    
    private void setTriggerCommand(String commandString
        ) throws DocumentException {
      try {
        // A template that fails to compile is rethrown as DocumentException, so bad triggers
        // surface as document errors.
        commandInterpreter_ = new TemplateCompiler(commandString).compile();
      } catch (CompileException e) {
        throw new DocumentException(e);
      }
    }

    /**
     * 入力されたコマンドに一致するか否かを返す
     * @param context コマンドまたは expect データ
     * @return 一致する場合は true
     */
    public boolean isMatch(Context context) {
      // ModeChange does not override equals, so the owning HashSet keeps every instance even when
      // two share a trigger.
      return commandInterpreter_.isMatch(context);
    }
    
    /**
     * 遷移先モード名を取得する。
     * @return 遷移先モード名
     */
    public String getToModeName() {
      return toMode_;
    }

    @Override
    public String toString() {
      return "change mode trigger: " + commandInterpreter_;
    }
    /**
     * 
     * @return ケースリスト
     */
    public List<Case> getCaseList() {
      return caseList_;
    }

    void setExit() {
      isExit_ = true;
    }

    public static ModeChange create(
        Element item) throws DocumentException {        
      return new ModeChange(item);
    }

    /**
     * Same parsing as create(), with the exit flag set so that getNewModeFor returns null.
     */
    public static ModeChange createForDefaultExit(
        Element item) throws DocumentException {        

      ModeChange result = new ModeChange(item);
      result.setExit();
      return result;
    }
  }
}
