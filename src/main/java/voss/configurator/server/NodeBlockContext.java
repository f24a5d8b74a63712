/*
 * Holds the per-node state for running a script's node block: the resolved Node, node-scoped
 * variables and a lazily opened telnet session. setCurrentNodeBlock must be called first;
 * switching to a different block clears the variables, logs out of the previous node's session and
 * resolves the new Node from the data store. getPrompt hands out one shared filter that opens and
 * logs in a telnet session when none is logged in. The filter's sendCommand checks the node's
 * prohibited flag in the database before each command and asks the user through the dialog service
 * whether to retry. backupConfig uses the same prompt to validate and run a device-specific
 * configuration backup, and close logs out.
 */
package voss.configurator.server;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

import voss.configurator.aaa.User;
import voss.configurator.autotelnet.Prompt;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.autotelnet.TelnetPromptFilter;
import voss.configurator.document.CannotResolveException;
import voss.configurator.document.CommandContextException;
import voss.configurator.document.CommandResponseValidaterContext;
import voss.configurator.document.ConfigBackupMethod;
import voss.configurator.document.DocumentException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.Node;
import voss.configurator.document.NodeBlock;
import voss.configurator.document.ResolvedDeviceIdentifier;
import voss.configurator.document.ResolvedNodeBlock;
import voss.configurator.document.table.AmbiguousException;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.table.Table;
import voss.configurator.document.telnet.TelnetPromptFactory;
import voss.configurator.document.telnet.TemporaryTelnetPromptFactory;
import voss.configurator.interpreter.ExpandException;
import voss.configurator.interpreter.VariableExpander;
import voss.configurator.server.amstransport.AccessManagementPrompt;
import voss.configurator.telnet.UserInterruptException;
import voss.configurator.ui.lib.DialogResult;
import voss.configurator.ui.lib.DialogService;

/**
 * スクリプトのnode_block実行時のコンテキスト
 */
public class NodeBlockContext {
  private static final Log log_ = LogFactory.getLog(NodeBlockContext.class);
  
  private final IpinfraDataStore dataStore_;
  private final DialogService dialogService_;
  private final TelnetLogAppender telnetLog_;
  /**
   * One filter instance for the whole context; it always talks to whatever telnetPrompt_ currently
   * holds.
   */
  private final PromptFilter filterPrompt_ = new PromptFilter();
  private final Session databaseSession_;
  
  private final User user_;
  private final String taskID_;
  private final TelnetPromptFactory telnetPromptFactory_;
  
  /**
   * Previous block, overwritten by every setCurrentNodeBlock even when the block is unchanged.
   */
  private NodeBlock old_;
  private NodeBlock current_;
  /**
   * Null until the first getPrompt; reset to null by finalizeTelnetPrompt so the next getPrompt
   * reconnects.
   */
  private TelnetPrompt telnetPrompt_;
  private Node node_;
  private Map<String, String> variables_ = new HashMap<String, String>();
  
  /**
   * Takes the log appender, user, task id and prompt factory from the running TaskAgent.
   */
  public NodeBlockContext(IpinfraDataStore dataStore, DialogService dialogService,
      TaskAgent taskAgent, Session session) {
    dataStore_ = dataStore;
    telnetLog_ = taskAgent.getTelnetLogAppender();
    dialogService_ = dialogService;
    databaseSession_ = session;
    user_ = taskAgent.getUser();
    taskID_ = taskAgent.getTaskID();
    telnetPromptFactory_ = taskAgent.getTelnetPromptFactory();
  }
  
  /**
   * Variant without a TaskAgent: the task id is the fixed string unknown and prompts come from the
   * TemporaryTelnetPromptFactory singleton.
   */
  public NodeBlockContext(IpinfraDataStore dataStore, DialogService dialogService,
      TelnetLogAppender telnetLog, Session session,
      User user) {
    dataStore_ = dataStore;
    telnetLog_ = telnetLog;
    dialogService_ = dialogService;
    databaseSession_ = session;
    user_ = user;
    taskID_ = "unknown";
    telnetPromptFactory_ = TemporaryTelnetPromptFactory.getInstance();
  }

  public NodeBlock getCurrentNodeBlock() {
    return current_;
  }
  
  public Map<String, String> getVariables() {
    return variables_;
  }
  
  public void setCurrentNodeBlock(final NodeBlock node) throws CommandContextException {
    log_.debug(new StringBuilder()
        .append(toString())
        .append(" setCurrentNodeBlock current:").append(node.getName())
        .append(" old:").append((old_ == null) ? "null" : old_.getName()).toString());
    // Moving current_ into old_ before comparing lets changeNode log out of the previous node's
    // session.
    old_ = current_;
    current_ = node;
    // Only a different block triggers changeNode; selecting the same block again keeps the session
    // and the variables.
    if (old_ == null || (current_.equals(old_) == false)) {
      changeNode();
    }
  }
  
  private void finalizeOldNode() throws CommandContextException {
    variables_.clear();
    // On the very first block there is no previous session to close.
    if (old_ != null) finalizeTelnetPrompt();
  }
  
  private void changeNode() throws CommandContextException {
    finalizeOldNode();
    try {
      if (current_ != null) {
        try {
          // A resolution failure is wrapped, so callers only see CommandContextException.
          node_ = ((ResolvedNodeBlock) dataStore_.getResolved(current_)).getNode();
        } catch (DocumentException e) {
          throw new CommandContextException(e);
        }
      }
    } catch (CannotResolveException e) {
      throw new CommandContextException(e);
    }
  }
  
  /**
   * Looks up the ConfigBackupMethod best matching the node's device identifier, runs its validator
   * against the live prompt, waits the configured seconds, then writes the backup through
   * BackupFileManager. A missing method is not an error: the backup is skipped with a log comment.
   * An ambiguous match, an I/O failure or a variable expansion failure is rethrown as
   * CommandContextException.
   */
  public void backupConfig() throws CommandContextException {
    Table table = dataStore_.getTable(ConfigBackupMethod.class);
    try {
      ConfigBackupMethod configBackupMethod =
        (ConfigBackupMethod) table.getMaxMatchMoreThan0Level(node_.getDeviceIdentifier());
      // getPrompt may open and log in the telnet session here, so a backup can be the first thing
      // that connects.
      if (configBackupMethod.getValidater().isValid(new CommandResponseValidaterContext(getPrompt(), getConfigBackupVariableExpander())) == false) {
        throw new CommandContextException(
            new StringBuilder()
              .append("config backup失敗\n")
              .append(configBackupMethod.getValidater().getDetail()).toString());
      }
      try {
        if (configBackupMethod.getWaitSec() != 0) {
          telnetLog_.addCommentLog(new StringBuilder()
          .append("backup wait ").append(configBackupMethod.getWaitSec()).append("秒").toString());
          // Seconds are turned into milliseconds, e.g. a wait of 5 sleeps 5000 ms; an interrupt
          // ends the wait early and the backup still runs.
          Thread.sleep(configBackupMethod.getWaitSec() * 1000);
        }
      } catch (InterruptedException e) {
        // ignore
      }
      new BackupFileManager(node_.getDeviceIdentifier(), node_.getName()/*node_のname属性*/).execute();
      telnetLog_.addCommentLog(new StringBuilder()
        .append("backup success node config( ").append(node_).append(" )").toString());
    } catch (AmbiguousException e) {
      log_.warn("", e);
      throw new CommandContextException(
          new StringBuilder().append("config_backup_methodを特定できません(").append(e).append(")").toString());
    } catch (NotFoundRecordException e) {
      // skip
      telnetLog_.addCommentLog(new StringBuilder()
          .append("backup skip ( not found config_backup_method ")
          .append(node_.getDeviceIdentifier()).append(" )").toString());
    } catch (IOException e) {
      log_.warn("", e);
      throw new CommandContextException(
        new StringBuilder().append("config backup失敗(").append(e).append(")").toString(), e);
    } catch (ExpandException e) {
      log_.warn("", e);
      throw new CommandContextException(
          new StringBuilder().append("config backup失敗(").append(e).append(")").toString());
    }
  }

  /**
   * The validator expands variables from the node's ConfigBackupVariables map.
   */
  private VariableExpander getConfigBackupVariableExpander() {
    Map map = new ConfigBackupVariables(node_).getMap();
    return new VariableExpander(map);
  }

  public boolean isLogin() {
    if (telnetPrompt_ != null && telnetPrompt_.isLogin()) return true;
    return false;
  }

  /**
   * Reuses the session while it reports logged in; otherwise creates and logs in a new one.
   */
  private TelnetPrompt getTelnetPrompt() throws DocumentException, IOException {
    if (current_ == null) throw new IllegalStateException("does not call setCurrentNodeBlock");
    if (isLogin()) return telnetPrompt_;
    initializeTelnetPrompt();
    return telnetPrompt_;
  }
  
  /**
   * Returns the shared filter after making sure a logged-in session exists. Data store failures
   * become IOException, and a user interrupt becomes CommandContextException with the message user
   * exit.
   */
  public TelnetPrompt getPrompt() throws IOException, CommandContextException {
    try {
      filterPrompt_.update();
    } catch (DocumentException e) {
      log_.warn("", e);
      throw new IOException(new StringBuilder().append("デバイスナレッジエラー(").append(e).append(")").toString());
    } catch (UserInterruptException e) {
      throw new CommandContextException("user exit", e);
    }
    return filterPrompt_;
  }
  
  private void initializeTelnetPrompt() throws DocumentException, IOException {
    if (isLogin() == false) {
      telnetPrompt_ = createTelnetPrompt();
      telnetLog_.addCommentLog(new StringBuilder()
          .append("telnet接続開始 node:").append(current_.getName()).toString());
      // The login transcript is appended to the telnet log.
      telnetLog_.add(telnetPrompt_.login());
    }
  }
  
  /**
   * Needs node_, so setCurrentNodeBlock must have resolved a node first; LayerBlockContext calls
   * this right after switching nodes.
   */
  public Map getTypeDictionary() throws CannotResolveException {
    try {
      return ((ResolvedDeviceIdentifier) dataStore_.getResolved(
          node_.getDeviceIdentifier())).getTypeDictionary();
    } catch (DocumentException e) {
      throw new CannotResolveException(e);
    }
  }

  private void finalizeTelnetPrompt() throws CommandContextException {
    log_.debug("finalizeTelnetPrompt");
    if (telnetPrompt_ != null) {
      try {
        // A logout I/O failure is logged, not thrown, and the finally block still clears the
        // prompt so a fresh session is created next time.
        if (telnetPrompt_.isLogin()) {
          try {
            telnetPrompt_.logout();
          } catch (IOException e) {
            log_.warn("logout failed", e);
            telnetLog_.addCommentLog(
                new StringBuilder().append("logout failed (").append(e.getMessage()).append(")").toString());
          }
          telnetLog_.addCommentLog("telnet切断");
        }
      } finally {
        telnetPrompt_ = null;
      }
    }
  }

  public Node getNode() {
    return node_;
  }
  
  /**
   * Node profile and telnet data are resolved for user_, and the session is created for user_ and
   * taskID_.
   */
  private TelnetPrompt createTelnetPrompt() throws DocumentException, IOException {
    return telnetPromptFactory_.create(
            node_, node_.getNodeProfile(dataStore_, user_),
            node_.getTelnetData(dataStore_, user_),
            user_, taskID_);
  }

  public void close() throws CommandContextException {
    finalizeTelnetPrompt();
  }
  
  private class PromptFilter extends TelnetPromptFilter implements Prompt, Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * The left operand is read before getTelnetPrompt runs, so a newly created session makes the
     * two differ; either way telnetPrompt_ ends up holding the logged-in session.
     */
    public void update() throws DocumentException, IOException {
      if (telnetPrompt_ != getTelnetPrompt())
        telnetPrompt_ = getTelnetPrompt();
    }
    
    public String sendCommand(String command) throws IOException {
      // Loops until the node is not prohibited: each retry from the dialog rechecks the database,
      // and any other button aborts with InterruptedIOException.
      for(;;) {
        if (isProhibited() == false) {
          // The command goes to the current session, and its response is both logged and returned.
          String buff = telnetPrompt_.sendCommand(command);
          telnetLog_.add(buff);
          return buff;
        }
        DialogResult result = dialogService_.showDialog(new ProhibitedNodeDialog());
        if (ProhibitedNodeDialog.isRetryClicked(result.getClickedButton()) == false) {
          throw new InterruptedIOException("禁止ノードの為「中断」ボタンが押された");
        }
      }
    }
  }
  
  public IpinfraDataStore getDataStore() {
    return dataStore_;
  }
  
  private boolean isProhibited() {
    // Setting the system property disregardDb to true, in any case, skips the database check
    // entirely.
    if ("true".equalsIgnoreCase(System.getProperty("disregardDb"))) return false;
    
    if (node_ != null) {
      // Clearing the Hibernate session evicts its cached entities, so the flag is read fresh for
      // each command.
      databaseSession_.clear();
      return node_.isProhibited(databaseSession_);
    }
    // Without a resolved node the command is allowed, with a warning.
    log_.warn("isProhibited node_ == null");
    return false;
  }
  
  /**
   * Only a session that is an AccessManagementPrompt supports a user exit; for any other prompt
   * this does nothing.
   */
  public void doUserExit() {
    if (telnetPrompt_ instanceof AccessManagementPrompt)
      ((AccessManagementPrompt) telnetPrompt_).doUserExit();
  }
}
