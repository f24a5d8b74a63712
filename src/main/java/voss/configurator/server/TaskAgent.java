/*
 * Runs one Script for one user as a remote session that clients step through and watch. activate
 * locks every node named by the script and flattens its root blocks, plus any error block, into an
 * indexed block list with a matching view of visible commands. It then creates the VirtualMachine
 * and attaches it to the syslog. start runs that VM on a daemon thread; doStep, doAutoStep,
 * doSuspend, doExit and getStatus drive it, and the CellModel methods expose blocks and visible
 * commands by index. close releases the prompt factory and loggers, removes the script from the
 * scheduler and notifies subscribers, so activate must come before every VM or cell call.
 */
package voss.configurator.server;

import java.io.IOException;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.User;
import voss.configurator.document.CellScript;
import voss.configurator.document.Command;
import voss.configurator.document.CommandBlock;
import voss.configurator.document.CommandSequence;
import voss.configurator.document.DocumentException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.NodeBlock;
import voss.configurator.document.RootBlock;
import voss.configurator.document.Script;
import voss.configurator.document.VisibleCommand;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemotePublisherImpl;
import voss.configurator.server.amstransport.LockableTelnetPromptFactory;
import voss.configurator.ui.lib.DialogInformation;
import voss.configurator.ui.lib.DialogResult;
import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.lib.MonitorDialogService;
import voss.configurator.ui.model.TaskAgentCloseEvent;
import voss.configurator.ui.model.TaskAgentDisposeEvent;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.TaskAgentSyslogModel;
import voss.configurator.ui.model.TaskAgentTelnetResponseModel;
import voss.configurator.ui.model.cell.Block;
import voss.configurator.ui.model.cell.CellModel;
import voss.configurator.ui.model.cell.ScriptIndex;
import voss.configurator.ui.model.cell.ScriptOrderChangedEvent;

public class TaskAgent extends RemotePublisherImpl implements TaskAgentModel, CellModel, DialogService {
   private static final long serialVersionUID = 1L;

   //-----------------------------------------------------------
   // Fields
   //-----------------------------------------------------------
   private static final Log     log_ = LogFactory.getLog(TaskAgent.class);

   /**
    * Returned both as the telnet response model and as the TelnetLogAppender; activate initializes
    * it for the task and close closes it.
    */
   private final ServerTaskLogger telnetLogAppender_;
   /**
    * activate gives it the VM and close closes it; clients reach it through getSyslog.
    */
   private final Syslog         syslog_;

   private final TaskScheduler  taskScheduler_;
   private final IpinfraDataStore dataStore_;

   //-----------------------------------------------------------
   // Script fields
   //-----------------------------------------------------------
   /** 実行中のScript */
   private Script               script_;

   // 表示用　index = block, 
   private List<List<? extends CellScript>> scriptView_;

   /**
    * Every command sequence of every root block in script order, with the error block appended
    * last when present; a position in this list is the block index used by the CellModel methods.
    */
   private List<CommandSequence> rootCommands_;

   /**
    * Null until activate has created it; doStep, doAutoStep, doSuspend, doExit and getStatus
    * dereference it.
    */
   private VirtualMachine       vm_;

   /**
    * Guarded by its own monitor in add, remove and showDialog, so a set change cannot happen while
    * showDialog iterates.
    */
   private Set<MonitorDialogService> monitorDialogServices_ = new HashSet<MonitorDialogService>();

   /**
    * Set only by start; doExit joins it only when it is non-null.
    */
   private Thread               vmThread_;

   /**
    * Primary dialog service whose answer showDialog returns; it must be set before the first
    * dialog.
    */
   private DialogService        dialogService_;

   /**
    * Created in activate and holds the node locks; it is closed when activation fails or in close.
    */
   private LockableTelnetPromptFactory telnetPromptFactory_;

   /** クライアントからの接続されたIPアドレス */
   private String               clientIPAddress_;

   //-----------------------------------------------------------
   // User 
   //-----------------------------------------------------------
   private User                 user_;

   //-----------------------------------------------------------
   // Construct & Initialize Section
   //-----------------------------------------------------------
   /**
    * @param user
    * @param taskScheduler
    * @param dataStore
    * @throws RemoteException
    */
   public TaskAgent(final User user, final TaskScheduler taskScheduler, IpinfraDataStore dataStore) throws RemoteException,
         SocketException {
      super();
      user_ = user;
      taskScheduler_ = taskScheduler;
      telnetLogAppender_ = new ServerTaskLogger();
      syslog_ = new Syslog();
      dataStore_ = dataStore;
   }

   /**
    * Scriptをアクティブにして、虚空エージェントを動作することができるようにする。
    * @param script
    * @param clientIPAddress
    * @throws IOException
    * @throws DocumentException
    * @throws LockFailedException 
    * @see voss.configurator.server.VirtualMachine
    */
   public void activate(Script script, String clientIPAddress) //
         throws IOException, DocumentException, LockFailedException {
      log_.debug("TaskAgent activate");
      script_ = script;
      scriptView_ = new ArrayList<List<? extends CellScript>>();
      rootCommands_ = new ArrayList<CommandSequence>();
      telnetLogAppender_.initialize(clientIPAddress, getUser().getName(), script.getTaskID(), script.getTitle());
      // create prompt factory
      telnetPromptFactory_ = new LockableTelnetPromptFactory(getUser());
      clientIPAddress_ = clientIPAddress;
      try {
         // Every node is locked before any block is initialized; the first lock that fails aborts
         // activation with a LockFailedException naming that node.
         for (NodeBlock nodeBlock : script.getNodeBlocks()) {
            if (!telnetPromptFactory_.lockNode(nodeBlock.getNodeName())) {
               throw new LockFailedException(nodeBlock.getNodeName());
            }
         }
         startupInitialize();
         // initializeBlocks must run before initializeCellScriptView, which reads the
         // rootCommands_ it fills.
         initializeBlocks();
         initializeCellScriptView();
         // 虚空エージェント生成
         vm_ = new VirtualMachine(this, dataStore_);
         // syslog logging
         syslog_.setVM(vm_);
      } catch (IOException e) {
         // On each of the three checked exceptions the prompt factory is closed before rethrowing.
         telnetPromptFactory_.close();
         throw e;
      } catch (LockFailedException e) {
         telnetPromptFactory_.close();
         throw e;
      } catch (DocumentException e) {
         telnetPromptFactory_.close();
         throw e;
      }
   }

   /**
    * Calls initialize on each root block once per activation, before the block list is built.
    */
   private void startupInitialize() {
      for (RootBlock rootBlock : script_.getRootBlocks()) {
         rootBlock.initialize();
      }
   }

   public void setDialogService(DialogService dialogService) throws RemoteException {
      dialogService_ = dialogService;
   }

   public void addMonitorDialogService(MonitorDialogService dialogService) throws RemoteException {
      synchronized (monitorDialogServices_) {
         // Being a Set, a service added twice is kept once.
         monitorDialogServices_.add(dialogService);
      }
   }

   public void removeMonitorDialogService(MonitorDialogService monitorDialogService) throws RemoteException {
      synchronized (monitorDialogServices_) {
         monitorDialogServices_.remove(monitorDialogService);
      }
   }

   /**
    * True as soon as activate has assigned the script.
    */
   public boolean isActive() {
      if (script_ != null) {
         return true;
      }
      return false;
   }

   /**
    * SYSLOG model
    */
   public TaskAgentSyslogModel getSyslog() {
      return syslog_;
   }

   public TaskAgentTelnetResponseModel getTelnetResponseModel() {
      return telnetLogAppender_;
   }

   protected void updateScriptStatus(String status) {
      log_.debug(new StringBuilder().append("updateScriptStatus:").append(status).toString());
      // The status is stored under the script's identifier; a missing record is logged as a
      // warning and an I/O failure as an error, and neither reaches the caller.
      try {
         taskScheduler_.updateScriptStatus(script_.getIdentifier(), status);
      } catch (NotFoundRecordException e) {
         log_.warn(new StringBuilder().append("failed updateScriptStatus ").append(e).toString());
      } catch (IOException e) {
         log_.error("failed updateScriptStatus", e);
      }
   }

   //-----------------------------------------------------------
   // Command Initialize Section
   //-----------------------------------------------------------
   private void initializeBlocks() {
      // Clearing first lets updateBlocks rebuild from scratch; for example, root blocks with 2 and
      // 1 sequences plus an error block give 4 entries, with the error block at index 3.
      rootCommands_.clear();
      for (RootBlock block : script_.getRootBlocks()) {
         rootCommands_.addAll(block.getCommandSequences());
      }
      if (script_.hasErrorBlock()) {
         rootCommands_.add(script_.getErrorBlock());
      }
   }

   // ------------------- Debug -----------------------------//

   /**
    * ScriptAgent, VirtualMachineのデバッグ可能状態にする。 VirtualMachineのスレッドを開始し、スレッドが実行状態になるまで待つ。
    */
   public void start() {
      vmThread_ = new Thread(vm_);
      vmThread_.setName(new StringBuilder().append("VM (").append(vm_.hashCode()).append(")").toString());
      // Daemon, so a VM that is still running does not keep the JVM alive.
      vmThread_.setDaemon(true);
      vmThread_.start();

      // 動き始めるまで待機する
      synchronized (vm_) {
         try {
            // isRunning is checked under the lock so that a VM already running is not waited on
            // for a notify that has already happened. A VM already parked for its first step is
            // not running either and sends no further notify, so the wait is bounded. An interrupt
            // is logged and start returns anyway.
            if (!(vm_.isRunning())) {
               vm_.wait(1000);
            }
         } catch (InterruptedException e) {
            log_.info("", e);
         }
      }
   }

   /**
    * For each block, its visible commands become one list in scriptView_ and each gets a
    * ScriptIndex; block 1 holding visible, hidden, visible commands gives a list of two with
    * indices (1,0) and (1,1).
    */
   private void initializeCellScriptView() {
      int blockIndex = 0;
      scriptView_.clear();
      for (CommandSequence block : rootCommands_) {
         Collection<Command> originals = block.getCommands();
         List<VisibleCommand> cellScripts = getVisibleCommands(block.getCommands());

         scriptView_.add(cellScripts);
         // VisibleCommandの場合のみScriptIndexを設定する。
         initializeCommand(blockIndex, originals);
         blockIndex++;
      }
   }

   /**
    * Keeps only VisibleCommand instances, in their original order.
    */
   private List<VisibleCommand> getVisibleCommands(Collection<Command> commands) {
      List<VisibleCommand> result = new ArrayList<VisibleCommand>();
      for (Iterator<Command> i = commands.iterator(); i.hasNext();) {
         Command each = i.next();
         if (each instanceof VisibleCommand) {
            result.add((VisibleCommand) each);
         }
      }
      return result;
   }

   private Collection<Command> initializeCommand(int blockIndex, Collection<Command> commands) {
      int scriptIndex = 0;
      // scriptIndex counts visible commands only, so each index equals that command's position in
      // the block's scriptView_ list.
      for (Iterator<Command> i = commands.iterator(); i.hasNext();) {
         Command command = i.next();
         if (command instanceof VisibleCommand) {
            VisibleCommand visibleCommand = (VisibleCommand) command;
            visibleCommand.setScriptIndex(new ScriptIndex(blockIndex, scriptIndex));
            scriptIndex++;
         }
      }
      return commands;
   }

   // ---------------------- TaskAgentModel ---------------------------//

   public boolean doStep() throws RemoteException {
      // Returns false once the VM has exited so the caller can stop stepping; otherwise it passes
      // the step request to the VM and returns true.
      if (vm_.isExit()) {
         return false;
      }
      vm_.doStep();
      return true;
   }

   public boolean doAutoStep() throws RemoteException {
      if (vm_.isExit()) {
         return false;
      }
      vm_.doAutoStep();
      return true;
   }

   public void doSuspend() throws RemoteException {
      vm_.doSuspend();
   }

   public void notifyEvent(final Event event) {
      // Publishes the event to every subscriber registered on the inherited publisher.
      super.fireNotify(event);
   }

   /**
    * @throws RemoteException
    * @see voss.configurator.ui.model.TaskAgentModel#doExit()
    */
   public void doExit() throws RemoteException {
      log_.debug("TaskAgent doExit");
      // Asks the VM to exit, waits at most three seconds for its thread, ignores an interrupt, and
      // fires the dispose event whether or not the thread has ended.
      vm_.doExit("TaskAgent doExit");
      if (vmThread_ != null) {
         try {
            vmThread_.join(3000);
         } catch (InterruptedException e) {
            // ignore
         }
      }
      super.fireNotify(new TaskAgentDisposeEvent());
   }

   // ---------------------- CellModel implemetation ---------------------------//

   /**
    * blockのサイズを返す。
    * @see voss.configurator.ui.model.cell.CellModel#getSizeOfBlock()
    */
   public int getSizeOfBlock() throws RemoteException {
      // Returns 0 before activate has created the list.
      if (rootCommands_ == null) {
         return 0;
      }
      return rootCommands_.size();
   }

   /**
    * @see voss.configurator.ui.model.cell.CellModel#getSizeOfScript(int)
    */
   public int getSizeOfScript(int blockIndex) throws RemoteException {
      // Counts only visible commands; an out-of-range block index throws
      // IndexOutOfBoundsException.
      return scriptView_.get(blockIndex).size();
   }

   /**
    * @see voss.configurator.ui.model.cell.CellModel#getBlock(int)
    */
   public Block getBlock(final int blockIndex) throws RemoteException {

      // Every entry, the error block included, must be a CommandBlock, or the cast throws
      // ClassCastException.
      return (CommandBlock) rootCommands_.get(blockIndex);
   }

   /**
    * @see voss.configurator.ui.model.cell.CellModel#getScript(int, int)
    */
   public voss.configurator.ui.model.cell.Script getScript(final int blockIndex, final int scriptIndex) throws RemoteException {
      // The two indices are those stored in the command's ScriptIndex.
      final Object cellScript = scriptView_.get(blockIndex).get(scriptIndex);
      log_.debug(new StringBuilder().append("return CellScript(").//
            append(blockIndex).append(",").append(scriptIndex).append(") end ").append(cellScript).toString());
      return ((CellScript) cellScript);
   }

   /**
    * アクティベート中のスクリプトを返す。
    * @return
    */
   protected Script getScript() {
      return script_;
   }

   // ----------------------- DialogService  ---------------------------//

   public DialogResult showDialog(DialogInformation dialog) {

      try {
         // Monitors are shown the dialog first and their results are ignored; only the primary
         // service's result is returned. A RemoteException from any of them is wrapped in a
         // RuntimeException, so one failing monitor also stops the later monitors and the primary
         // service.
         synchronized (monitorDialogServices_) {
            for (MonitorDialogService service : monitorDialogServices_) {
               service.showDialog(dialog);
            }
         }
         return dialogService_.showDialog(dialog);
      } catch (RemoteException e) {
         log_.warn(new StringBuilder().append("fail showDialog : ").append(dialog).append(" ").append(e).toString());
         throw new RuntimeException(e);
      }
   }

   public TelnetLogAppender getTelnetLogAppender() {

      return telnetLogAppender_;
   }

   public User getUser() {
      return user_;
   }

   public String getTaskID() {
      return script_.getTaskID();
   }

   public String getTaskTitle() throws RemoteException {
      return script_.getTitle();
   }

   public void close() {
      try {
         // Nested finally blocks ensure the telnet logger and syslog are closed, the script is
         // removed from the scheduler and the close event is fired even if an earlier step throws;
         // an IOException from the factory is only logged.
         try {
            telnetPromptFactory_.close();
         } catch (IOException e) {
            log_.error("fail to close TelnetPromptFactory", e);
         } finally {
            try {
               telnetLogAppender_.close();
            } finally {
               syslog_.close();
            }
         }
      } finally {
         taskScheduler_.removeRunningScript(script_);
         super.fireNotify(new TaskAgentCloseEvent());
      }
   }

   /**
    * Does nothing here.
    */
   public void closeDialog(final DialogInformation dialog) throws RemoteException {
   }

   public int getStatus() throws RemoteException {
      return vm_.getStatus();
   }

   public LockableTelnetPromptFactory getTelnetPromptFactory() {
      return telnetPromptFactory_;
   }

   public void updateBlocks() {
      // Rebuilds the block list and visible-command indices from the script's current root blocks,
      // then tells subscribers with a ScriptOrderChangedEvent so views can read the sizes again.
      initializeBlocks();
      initializeCellScriptView();
      notifyEvent(new ScriptOrderChangedEvent());
   }

   public String getClientIPAddress() {
      return clientIPAddress_;
   }

}
