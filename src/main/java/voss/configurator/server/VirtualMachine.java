/*
 * Runs a TaskAgent's script one command at a time on its own thread, pausing between steps until
 * the client asks for a step, turns on auto-step, suspends or exits. run enters vmLoop, which
 * parks in checkWait and then calls stepContinualCommands; ExecutingTask supplies each command,
 * and the command calls back one of the do* methods here. The step, suspend and exit flags are
 * shared with client-facing threads, and the waits and notifies use this object's monitor.
 * Variables live in three maps (script, node block, layer block) read through
 * MyVariableDictionary. A failure or errorexit sets the giving-up flag, which sends control into
 * the script's error_block; finalizeThread then closes the node context, session and agent,
 * guarded so it runs at most once.
 */
package voss.configurator.server;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

import voss.configurator.aaa.IntegratedAAAClient;
import voss.configurator.aaa.RMIAAAClient;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.document.CallCheck;
import voss.configurator.document.Command;
import voss.configurator.document.CommandContext;
import voss.configurator.document.CommandContextException;
import voss.configurator.document.DocumentException;
import voss.configurator.document.HttpAccess;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.LayerBlock;
import voss.configurator.document.LockNode;
import voss.configurator.document.NodeBackup;
import voss.configurator.document.NodeBlock;
import voss.configurator.document.PopupComment;
import voss.configurator.document.Script;
import voss.configurator.document.ScriptCommand;
import voss.configurator.document.SetVar;
import voss.configurator.document.SetVarDefinition;
import voss.configurator.document.SortableBlockGroup;
import voss.configurator.document.TestEqual;
import voss.configurator.document.TypeList;
import voss.configurator.document.UndefinedVariableException;
import voss.configurator.document.UnlockNode;
import voss.configurator.document.VariableDictionary;
import voss.configurator.document.VariableScope;
import voss.configurator.document.VariableUtil;
import voss.configurator.document.VisibleCommand;
import voss.configurator.document.XmlCommandResponseValidater;
import voss.configurator.document.table.AmbiguousException;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.interpreter.ExpandException;
import voss.configurator.interpreter.VariableExpander;
import voss.configurator.rdb.SessionManager;
import voss.configurator.telnet.UserInterruptException;
import voss.configurator.ui.lib.DialogInformation;
import voss.configurator.ui.lib.DialogResult;
import voss.configurator.ui.model.TaskAgentChangeStateEvent;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.cell.CellStateConstants;
import voss.configurator.ui.model.cell.ScriptStateUpdatedEvent;

public class VirtualMachine implements Runnable, Serializable, CellStateConstants, CommandContext {

	private static final long serialVersionUID = 1L;
	private static Log log_ = LogFactory.getLog(VirtualMachine.class);

	private final TaskAgent taskAgent_;
	private final IpinfraDataStore dataStore_;
	private ExecutingTask executingTask_;
	private final AutoChecker autoChecker_;
	private final LayerBlockContext layerBlockContext_;
	/**
	 * Null when the system property disregardDb is "true"; finalizeThread closes it only when it
	 * is non-null.
	 */
	private final Session session_; // 実行中のレイヤブロックで共通のハイバネイトセッション

	/**
	 * Script-scope variables. The dictionary searches them last, and in error-block mode they are
	 * the only scope it searches.
	 */
	private final Map<String, String> variables_ = new HashMap<>();
	/**
	 * Set by doSuspend. It makes isStep false and ends a run of continual commands.
	 * clearTemporaryState resets it, and so does stepContinualCommands when it stops before the
	 * last command.
	 */
	private boolean suspend_ = false;
	private boolean exit_ = false;
	private String exitCause_;
	/**
	 * One-shot step request set by notifyStep. clearTemporaryState drops it, so each request lets
	 * through at most one pass of waitForStep.
	 */
	private boolean notifyFlag_ = false;
	/**
	 * Unlike notifyFlag_, this survives clearTemporaryState. Only doSuspend and doPopupComment
	 * turn it off.
	 */
	private boolean autoStepFlag_ = false;
	/**
	 * False while parked in waitForStep and after finalizeThread; getStatus reports that as
	 * STATUS_STOP.
	 */
	private boolean running_ = false;
	private boolean started_ = false; // vmLoop has been entered at least once
	private boolean retry_ = false;
	/**
	 * Kept so that doExit can interrupt it and release the VM thread from waiting on an HTTP
	 * access.
	 */
	private WaitThread waitThread_ = null;
	/**
	 * Set by handleThrowable and doErrorExit. stepOneCommand turns it into a
	 * TaskGivingUpException, and doErrorBlock runs only while it is set.
	 */
	private boolean taskGivingUpFlag_ = false;
	/**
	 * Never reset once set. It narrows variable lookup to the script scope, forces the final
	 * status to "abnormal", and makes setExitCause keep the first cause.
	 */
	private boolean errorBlockRunMode_ = false;
	private boolean finalized_ = false; // finalizeThread has run (doExit and the VM thread both call it)

	/**
	 * Starts the target and joins it, so the VM thread waits on this wrapper rather than on the
	 * target. Interrupting the wrapper ends only the wait; the target thread keeps running.
	 */
	private class WaitThread extends Thread {

		private final Thread target_;

		public WaitThread(Thread target) {
			target_ = target;
		}

		public void run() {
			target_.start();
			try {
				target_.join();
			} catch (InterruptedException e) {
				log_.debug("Interrupted waiting for " + target_.getClass().getSimpleName());
			}
			log_.debug("ChildWaitThread (wait for " + target_.getClass().getSimpleName() + ") end");
		}
	}

	// 現在の実行モードで参照可能なスコープから変数を検索する辞書
	private class MyVariableDictionary implements VariableDictionary {

		/**
		 * The first scope holding a non-null value wins. For example, if x is defined in both
		 * layer_block and script scope, the layer_block value is returned. A null stored value
		 * counts as absent, and the search moves on to the next scope.
		 */
		public String getValue(String variableName_) throws UndefinedVariableException {
			// 指定された変数名を変数の取得範囲で検索し、発見した値を返す
			for (VariableScope scope : getAvailableScopeArray()) {
				Map<String, String> variables = getVariables(scope);
				String value = variables.get(variableName_);
				if (value != null) {
					return value;
				}
			}
			throw new UndefinedVariableException(variableName_);
		}

		/**
		 * In normal mode the order is layer block, node block, script. An error_block sees only
		 * script variables, because the block contexts may no longer be valid.
		 */
		private VariableScope[] getAvailableScopeArray() {
			// 現在の変数取得範囲を返す
			if (isErrorBlockRunMode()) {
				return new VariableScope[] { VariableScope.script };
			}
			return new VariableScope[] { VariableScope.layer_block, VariableScope.node_block, VariableScope.script };
		}
	}

	/**
	 * Every RuntimeException during setup is logged and rethrown as a RemoteException carrying
	 * only its toString.
	 */
	public VirtualMachine(TaskAgent taskAgent_, IpinfraDataStore dataStore_) throws RemoteException {
		try {
			this.taskAgent_ = taskAgent_;
			this.dataStore_ = dataStore_;
			if ("true".equalsIgnoreCase(System.getProperty("disregardDb"))) {
				this.session_ = null;
			} else {
				this.session_ = SessionManager.getInstance().getSession();
			}
			this.layerBlockContext_ = new LayerBlockContext(new NodeBlockContext(this.dataStore_, taskAgent_, taskAgent_,
					this.session_), taskAgent_.getTelnetLogAppender());
			this.executingTask_ = new ExecutingTask(taskAgent_.getScript());
			this.autoChecker_ = new AutoChecker(this);

			// Needs executingTask_ to exist already, because it sets the initial cell states
			// through it.
			initializeCommands();
		} catch (RuntimeException e) {
			log_.error("failed to instantiate VirtualMachine", e);
			throw new RemoteException(e.toString());
		}
	}

	public TaskAgent getTaskAgent() {
		return taskAgent_;
	}

	private NodeBlockContext getNodeBlockContext() {
		return layerBlockContext_.getNodeBlockContext();
	}

	public NodeBlock getCurrentNodeBlock() {
		return getNodeBlockContext().getCurrentNodeBlock();
	}

	public boolean isExit() {
		return exit_;
	}

	private void initializeCommands() {
		// commands_の status をまず設定する。
		executingTask_.setInitialCellState();

		// ここから error_block のコマンドに対する操作
		if (!getTaskAgent().getScript().hasErrorBlock()) {
			return;
		}

		// Each visible error_block command gets cell state 1, whatever state executingTask_ gave
		// the main commands.
		for (Command each : getTaskAgent().getScript().getErrorBlock().getCommands()) {
			if (each instanceof VisibleCommand) {
				((VisibleCommand) each).setCellState(1);
			}
		}
	}

	/**
	 * Script Panelのステップボタンを押すと呼び出される
	 */
	public synchronized void doStep() {
		// doStep is synchronized so that notifyStep runs while holding the monitor that notify
		// requires.
		notifyStep();
	}

	/**
	 * Script Panelのsuspendボタンを押すと呼び出される
	 */
	public synchronized void doSuspend() {
		suspend_ = true;
		autoStepFlag_ = false;

		notifyChangeState();
	}

	/**
	 * clientからのstepの命令がきたときに呼び出される
	 */
	public void notifyStep() {
		// Callers must hold this object's monitor, as doStep, doAutoStep and doExit do; otherwise
		// notify throws IllegalMonitorStateException. notify wakes only one waiter, but
		// waitForStep also polls every second, so a lost wake-up only delays the step.
		notifyFlag_ = true;
		super.notify();
	}

	/**
	 * Script Panelの exitボタンを押すと呼び出される
	 */
	public synchronized void doExit(String cause_) {
		// The order matters. The cause and flag are set first, then the node context is told about
		// the user exit, then the VM is finalized if it never started, any HTTP wait is
		// interrupted, and finally the parked loop is woken to see exit_.
		log_.debug(new StringBuilder("doExit(").append(cause_).append(")").toString());
		setExitCause(cause_);
		setExit(true);
		getNodeBlockContext().doUserExit();
		// If exit comes before vmLoop ever runs, cleanup happens here. A later run then finds
		// exit_ set, so checkWait returns false, and finalizeThread returns early because
		// finalized_ is already set.
		if (!started_) {
			// 一度もスクリプト実行ルーチンに入らないうちに exit が呼び出された場合
			log_.debug("Exit before start");
			finalizeThread();
		}
		if (waitThread_ != null && waitThread_.isAlive()) {
			waitThread_.interrupt();
		}

		notifyStep(); // 停止指示
	}

	private void setExit(boolean f) {
		// The change event fires only on a real transition, so repeated setExit(true) calls notify
		// the client once. Both branches assign the same value.
		if (exit_ != f) {
			exit_ = f;

			notifyChangeState();
		} else {
			exit_ = f;
		}
	}

	/**
	 * Script Panelのautoボタンを押すと呼び出される
	 */
	public synchronized void doAutoStep() {
		autoStepFlag_ = true;
		
		notifyChangeState();

		notifyStep();
	}

	private boolean isStep() {
		// Suspend overrides both sources of a step. For example, autoStepFlag_ true with suspend_
		// true gives false.
		if (suspend_ == true) {
			return false;
		}

		if (notifyFlag_ == true || autoStepFlag_ == true) {
			return true;
		}

		return false;
	}

	private void clearTemporaryState() {
		suspend_ = false;
		notifyFlag_ = false;
	}

	public int getStatus() {
		// Precedence is exit, then stopped, then auto-step, then manual step.
		if (isExit()) {
			return TaskAgentModel.STATUS_EXIT;
		}

		if (running_ == false) {
			return TaskAgentModel.STATUS_STOP;
		}

		if (autoStepFlag_ == true) {
			return TaskAgentModel.STATUS_AUTOSTEP;
		}
		return TaskAgentModel.STATUS_STEP;
	}
	
	public boolean isRunning() {
		return running_;
	}

	private void notifyChangeState() {
		taskAgent_.notifyEvent(new TaskAgentChangeStateEvent());
	}

	/**
	 * ステップ指示を待って wait する. autostep 時でも、一時停止の有無は実行の都度調べる. 実行継続なら true, 停止なら false を返す
	 */
	private boolean checkWait() {
		try {
			if (isExit()) {
				return false;
			}

			// clearTemporaryState runs before isStep, so in manual mode a step request that
			// arrived during execution is discarded and the loop always parks. In auto mode
			// autoStepFlag_ alone makes isStep true, so it goes on without waiting.
			synchronized (this) {
				clearTemporaryState();

				// running_ is false only while parked here, which is what getStatus reports as 1.
				if (!isStep() && !isExit()) {
					running_ = false;
					
					notifyChangeState();
					try {
						waitForStep();
					} finally {
						running_ = true;						

						notifyChangeState();
					}
				}
			}
			// Exit may have been set while parked, either by doExit or by the client
			// disconnecting.
			if (!isExit()) {
				return true;
			}
			return false;
		} catch (InterruptedException e) {
			log_.debug("Interrupted", e);
			return false;
		}
	}

	/**
	 * Loops in one-second waits. Each round ends by clearing the temporary flags, so a step
	 * request is used once. When no subscriber remains it calls doExit, which re-enters the
	 * monitor the caller already holds; checkWait then sees exit_ and returns false.
	 */
	private void waitForStep() throws InterruptedException {
		// ステップ指示が来るか、クライアントとの接続が切れるまで待つ
		do {
			try {
				this.wait(1000);

				if (isStep()) {
					return;
				}
			} finally {
				clearTemporaryState();
			}
		} while (!isDisconnectedClient());
		doExit("client disconnected");
	}

	private boolean isDisconnectedClient() {
		if (taskAgent_.isExistSubscriber()) {
			return false;
		}

		return true;
	}

	/**
	 * 実行ロジック
	 */
	public void run() {
		log_.debug(new StringBuilder("vm thread start ").append(this).toString());
		
		try {
			// 起動意思をクライアントに通知するため
			taskAgent_.updateScriptStatus("running");
			try {
				vmLoop();
			} catch (Throwable e) {
				handleThrowable(e);
			} finally {
				// Always called, but it does nothing unless a failure or errorexit set
				// taskGivingUpFlag_.
				doErrorBlock();
			}
		} finally {
			// エラーブロック実行後にも実行されるように finalizeThread は外に出す
			finalizeThread();
			log_.debug(new StringBuilder("script finished with: ").append("exit(").append(exit_).append(") errorBlockRun(")
					.append(isErrorBlockRunMode()).append(") status(").append(getTaskAgent().getScript().getStatus())
					.append(")").toString());
		}
	}

	/**
	 * error_block実行. taskGivingUp状態の場合のみ実行される
	 */
	private void doErrorBlock() {
		if (!taskGivingUpFlag_) {
			return;
		}
		if (!taskAgent_.getScript().hasErrorBlock()) {
			log_.debug("no error_block found.");
			return;
		}

		log_.info("entering error_block.");

		initializeErrorBlock();

		try {
			vmLoop();
		} catch (Throwable e) {
			log_.error("error_block execution failed.", e);
			handleThrowable(e);
		}
	}

	private void initializeErrorBlock() {

		// The flag is cleared and exit is reset so that the second vmLoop can start. exitCause_
		// keeps the main script's cause, because setExitCause only logs in error-block mode.
		taskGivingUpFlag_ = false;
		errorBlockRunMode_ = true;

		setExit(false);

		executingTask_.switchExecutionToErrorBlock();

		clearTemporaryState();

		// Marks the first error_block command as current (state 2), as stepOneCommand does for
		// each next command.
		updateCommandCellState(executingTask_.getCurrentCommand(), 2);
	}

	/**
	 * The type of the throwable only decides between a log line and an error dialog. Every path
	 * then sets the giving-up flag, exit and cause. Causes are checked first, so a
	 * CommandContextException wrapping a UserInterruptException from performScriptCommand is
	 * logged as a user exit with no dialog.
	 */
	private void handleThrowable(Throwable e) {
		if (e.getCause() instanceof java.rmi.RemoteException) {
			// クライアントとのコネクションがないときのエラーだからダイアログ表示は不要.
			log_.info(new StringBuilder("vm stop cause is disconnection to user (").append(e).append(")").toString());
		} else if (e.getCause() instanceof UserInterruptException) {
			log_.info("vm stop by user exit operation");
		} else if (e instanceof TaskGivingUpException) {
			log_.info(new StringBuilder("vm gave ").append(isErrorBlockRunMode() ? "error_block" : "task").append(
					" up.").toString());
		} else {
			log_.error("vm stop cause", e);

			String message = new StringBuilder(e.getClass().getName()).append("\n").append(e.getMessage()).toString();
			taskAgent_.notifyEvent(new ErrorDialog(message));
		}
		upTaskGivingUpFlag();
		setExit(true);
		setExitCause(e.toString());
	}

	private void upTaskGivingUpFlag() {
		taskGivingUpFlag_ = true;
	}

	private void finalizeThread() {
		// The check and the set happen under the lock, so when doExit and the VM thread both call
		// this method, only the first one runs the cleanup.
		synchronized (this) {
			if (finalized_) {
				return;
			}
			finalized_ = true;
		}
		log_.debug(new StringBuilder("vm thread finally ").append(this).toString());
		try {
			try {
				getNodeBlockContext().close();
			} catch (CommandContextException e) {
				log_.error("fail to close nodeBlockContext", e);
			}

			// The final status becomes "abnormal" after any error_block run, or whenever the main
			// script did not reach "finished".
			if (isErrorBlockRunMode() || !taskAgent_.getScript().getStatus().equals("finished")) {
				taskAgent_.updateScriptStatus("abnormal");
			}

			taskAgent_.getTelnetLogAppender().addCommentLog("終了");
		} catch (Throwable e) {
			log_.error("vm end error", e);
			taskAgent_.notifyEvent(new ErrorDialog(e.toString()));
		} finally {
			// Runs even if closing or logging failed, so the session and agent are always released
			// and waiting threads see exit_.
			running_ = false;
			
			if (session_ != null) {
				session_.close();
			}
			taskAgent_.close();

			setExit(true); // 他のThreadに変化を知らせる
		}
	}

	private void vmLoop() throws CommandContextException {
		synchronized (this) {
			running_ = true;
			started_ = true;
			// Wakes any thread that is waiting on this monitor for the loop to start.
			this.notifyAll(); // doCommand実行待ち中ならば取り消す
		}

		// The loop ends when the task has no more commands or when checkWait reports an exit.
		// Cleanup is left to run() so that state stays consistent.
		while (executingTask_.hasNextCommand()) {
			if (!checkWait()) {
				break; // Exit exit->true, ここで終了処理はしない(整合性のとれた最終状態にしておく)
			}
			stepContinualCommands();
		}
	}

	/**
	 * 継続可能コマンドをまとめて実行
	 */
	private void stepContinualCommands() throws CommandContextException {
		Command newCommand;
		do {
			newCommand = stepOneCommand();
			if (newCommand != null) {
				log_.debug(new StringBuilder("newCommand ").append(newCommand).append(" isContinual:")
						.append(newCommand.isContinual()).toString());
			}
		} while (newCommand != null && newCommand.isContinual() && !suspend_ && !isExit());

		if (newCommand == null) {
			// 全コマンドを実行し終わったのでfinishedに
			taskAgent_.updateScriptStatus("finished");
		} else {
			// Clears a suspend that cut the run short, so the next checkWait decides again from
			// the current flags.
			suspend_ = false;
		}
	}

	private Command stepOneCommand() throws CommandContextException {
		sleep1();

		Command command = executingTask_.getCurrentCommand();
		command.perform(this);
		// perform may have set the flag through doErrorExit. Throwing here skips marking the
		// command done and sends run() into handleThrowable and the error_block.
		if (taskGivingUpFlag_) {
			throw new TaskGivingUpException();
		}
		// The performed command gets state 3 and the next one gets state 2; each change is pushed
		// to the client as a ScriptStateUpdatedEvent.
		updateCommandCellState(command, 3);

		// 次へステップ
		Command newCommand = executingTask_.step();

		if (newCommand != null) {
			updateCommandCellState(newCommand, 2);
		}

		return newCommand;
	}

	private void updateCommandCellState(Command command, int state) {
		if (command instanceof VisibleCommand) {
			VisibleCommand vCommand = (VisibleCommand) command;
			vCommand.setCellState(state);
			taskAgent_.notifyEvent(new ScriptStateUpdatedEvent(vCommand.getScriptIndex(), state));
		}
	}

	/**
	 * Empty, so commands run with no delay between them.
	 */
	private void sleep1() {
	}

	/**
	 * ScriptCommand実行
	 */
	public void doCommand(ScriptCommand command_) throws CommandContextException {
		LayerBlock layerBlock = command_.getLayerBlock();
		// The layer block must be current before sending, because getPrompt goes through its node
		// context.
		layerBlockContext_.setCurrentLayerBlock(layerBlock);

		performScriptCommand(command_);

		if (!getNodeBlockContext().isLogin()) {
			taskAgent_.getTelnetLogAppender().addCommentLog("telnet切断");
		}
	}

	private void performScriptCommand(ScriptCommand command_) throws CommandContextException {
		String expandedCommand;
		try {
			// Variables are expanded before the start trap. An undefined variable therefore fails
			// without a start/end trap pair.
			expandedCommand = VariableUtil.expandVariables(command_.getCommand(), new MyVariableDictionary());
		} catch (UndefinedVariableException e1) {
			throw new CommandContextException(new StringBuilder("Undefined variable [").append(e1.getMessage())
					.append("]").toString());
		}

		// After the start trap, every path sends exactly one end trap except a user interrupt.
		// Exit during either auto-check sends the exit cause, failures send their text, and
		// success sends the plain end trap.
		layerBlockContext_.sendStartTrap(expandedCommand);

		try {
			// Auto-checks at point 3 before the command is sent and point 4 after it; LayerBlock
			// checks use points 1 and 2 in doBeforeCheck and doAfterCheck.
			autoChecker_.check(command_, 3);
			if (isExit()) {
				layerBlockContext_.sendEndTrap(expandedCommand, exitCause_);
				return;
			}

			getPrompt().sendCommand(expandedCommand);
			autoChecker_.check(command_, 4);
			if (isExit()) {
				layerBlockContext_.sendEndTrap(expandedCommand, exitCause_);
				return;
			}
		} catch (UserInterruptException e) {
			// 割り込みならこの場ではトラップを呼び出さない
			log_.debug(new StringBuilder("user exit @ doCommand: ").append(expandedCommand).toString());
			throw new CommandContextException(e);
		} catch (IOException e) {
			log_.error(new StringBuilder("IOException @ doCommand: ").append(expandedCommand).toString(), e);
			layerBlockContext_.sendEndTrap(expandedCommand, e.toString());
			throw new CommandContextException(new StringBuilder("telnet通信中にエラーが発生しました。(")
					.append(e.getMessage()).append(")").toString());
		} catch (CommandContextException e) {
			layerBlockContext_.sendEndTrap(expandedCommand, e.toString());
			throw e;
		} catch (RuntimeException e) {
			layerBlockContext_.sendEndTrap(expandedCommand, e.toString());
			throw e;
		}

		layerBlockContext_.sendEndTrap(expandedCommand);
	}

	public void doCallCheck(CallCheck command_) throws CommandContextException {
		new CallChecker(this, command_, new MyVariableDictionary()).check();
	}

	public void doHttpAccess(HttpAccess command_) throws CommandContextException {
		// Runs the access on a separate thread so that doExit can interrupt the wait. If the wait
		// is interrupted before the access records an error, getError is null and this method
		// returns normally.
		HttpAccessor accessor = new HttpAccessor(this, command_, new HttpAccessVariableDictionary());

		Thread thread = new HttpExecuteThread(accessor);
		performInterruptableTask(thread);
		if (((HttpExecuteThread) thread).getError() != null) {
			throw ((HttpExecuteThread) thread).getError();
		}
	}

	private void performInterruptableTask(Thread thread) {
		// Stored in a field so that doExit, on another thread, can find it and interrupt it.
		waitThread_ = new WaitThread(thread);
		waitThread_.start();
		try {
			waitThread_.join();
		} catch (InterruptedException e) {
			// An interrupt of the VM thread is only logged; doHttpAccess goes on to check the
			// recorded error.
			log_.debug(e);
		}
	}

	private class HttpExecuteThread extends Thread {

		private final HttpAccessor accessor_;
		private CommandContextException exception_ = null;

		public HttpExecuteThread(HttpAccessor accessor) {
			accessor_ = accessor;
		}

		public void run() {
			try {
				accessor_.executeGetMethod();
			} catch (CommandContextException e) {
				// A failure after exit is expected from the interrupt and is only logged, so no
				// error is passed back.
				if (!isExit()) {
					// 意図しない例外が発生し実行が中断された場合のみ, doHttpAccessの中に例外を投げ返す
					log_.error("HTTP acccess failed");
					exception_ = e;
				} else {
					// interruptは表示しない
					log_.debug(new StringBuilder("Ignore HTTP error (already exit) : ").append(e.getMessage()).toString());
				}
			}

			log_.debug("HttpExecuteThread end");
		}

		public CommandContextException getError() {
			return exception_;
		}
	}

	public void doPopupComment(PopupComment command_) {
		autoStepFlag_ = false; // ReplyToClientで中断するため、フラグON/OFFに関わらず一度OFFにセット
		showDialog(new MessageDialog("ポップアップコメント", command_.getText()));
	}

	public void doBeforeCheck(LayerBlock command_) throws CommandContextException {
		// Point 1 runs before a layer block, and point 2 in doAfterCheck runs after it.
		autoChecker_.check(command_, 1);
	}

	public void doAfterCheck(LayerBlock command_) throws CommandContextException {
		autoChecker_.check(command_, 2);
	}

	protected TelnetPrompt getPrompt() throws IOException, CommandContextException {
		return getNodeBlockContext().getPrompt();
	}

	public DialogResult showDialog(DialogInformation diagInfo_) {
		return taskAgent_.showDialog(diagInfo_);
	}

	public void initializeTelnetPrompt(LayerBlock currentBlock_)
			throws CommandContextException {
		layerBlockContext_.setCurrentLayerBlock(currentBlock_);
	}

	protected LayerBlockContext getLayerBlockContext() {
		return layerBlockContext_;
	}

	public IpinfraDataStore getDataStore() {
		return dataStore_;
	}

	public void doNodeBackup(NodeBackup command_) throws CommandContextException {
		LayerBlock currentBlock = command_.getLayerBlock();
		if (currentBlock != null) {
			layerBlockContext_.setCurrentLayerBlock(currentBlock);
			getNodeBlockContext().backupConfig();
		}
	}

	public void doLockNode(LockNode command_) throws CommandContextException {
		// アンロックなどのコマンドでは現在接続しているノードとは別のノードを対象とするため
		// ここでは常にコンテキストnodeからクローズする
		try {
			layerBlockContext_.getNodeBlockContext().close();

			// A false result becomes a CommandContextException naming the node. IOException is
			// wrapped with its message but without its cause.
			if (!taskAgent_.getTelnetPromptFactory().lockNode(command_.getNodeName())) {
				throw new CommandContextException(new StringBuilder("ロックに失敗しました。(").append(command_.getNodeName())
						.append(")").toString());
			}
			taskAgent_.getTelnetLogAppender().addCommentLog(new StringBuilder("ロック成功(")
					.append(command_.getNodeName()).append(")").toString());
		} catch (IOException e) {
			log_.warn(e);
			throw new CommandContextException(new StringBuilder("telnet通信中にエラーが発生しました。(")
					.append(e.getMessage()).append(")").toString());
		}
	}

	public void doUnlockNode(UnlockNode command_) throws CommandContextException {
		// アンロックなどのコマンドでは現在接続しているノードとは別のノードを対象とするため
		// ここでは常にコンテキストnodeからクローズする
		try {
			layerBlockContext_.getNodeBlockContext().close();

			if (!taskAgent_.getTelnetPromptFactory().unlockNode(command_.getNodeName())) {
				throw new CommandContextException(new StringBuilder("アンロックに失敗しました。(")
						.append(command_.getNodeName()).append(")").toString());
			}
			taskAgent_.getTelnetLogAppender().addCommentLog(new StringBuilder("アンロック成功(")
					.append(command_.getNodeName()).append(")").toString());
		} catch (IOException e) {
			log_.warn(e);
			throw new CommandContextException(new StringBuilder("telnet通信中にエラーが発生しました。(")
					.append(e.getMessage()).append(")").toString());
		}
	}

	public void doSetVar(SetVar setVar_) throws CommandContextException {
		// Each checked failure becomes a CommandContextException with a user-facing message. Only
		// the IOException branch keeps the original exception as cause.
		try {
			performSetVar(setVar_);
		} catch (NotFoundRecordException e) {
			throw new CommandContextException(new StringBuilder("ナレッジが見つかりません。(").append(e.getMessage())
					.append(")").toString());
		} catch (AmbiguousException e) {
			throw new CommandContextException(new StringBuilder("ナレッジが特定できません。(").append(e.getMessage())
					.append(")").toString());
		} catch (IOException e) {
			throw new CommandContextException(new StringBuilder("telnet通信中にエラーが発生しました。(").append(e.getMessage())
					.append(")").toString(), e);
		} catch (ExpandException e) {
			throw new CommandContextException(new StringBuilder("変数の展開に失敗しました。(").append(e.getMessage())
					.append(")").toString());
		} catch (UndefinedVariableException e) {
			throw new CommandContextException(new StringBuilder("変数の展開に失敗しました。(").append(e.getMessage())
					.append(")").toString());
		} catch (DocumentException e) {
			throw new CommandContextException(new StringBuilder("ナレッジエラー(").append(e.getMessage()).append(")")
					.toString());
		}
	}

	private void performSetVar(SetVar setVar_) throws IOException, ExpandException, DocumentException,
			NotFoundRecordException, UndefinedVariableException, CommandContextException {
		// A layer block takes precedence; the node block is used only when no layer block is
		// given.
		if (setVar_.getLayerBlock() != null) {
			getLayerBlockContext().setCurrentLayerBlock(setVar_.getLayerBlock());
		} else if (setVar_.getNodeBlock() != null) {
			getNodeBlockContext().setCurrentNodeBlock(setVar_.getNodeBlock());
		}

		String value;
		String comment;
		if (setVar_.isSpecifiedValue()) {
			value = setVar_.getSpecifiedValue();
			comment = new StringBuilder("SpecifiedValue:").append(value).toString();
		} else {
			SetVarDefinition matched = setVar_.getMatchedDefinition(dataStore_);

			XmlCommandResponseValidater validater = matched.getValidater();
			validater.setVar(getPrompt(), new VariableExpander(setVar_.getArguments(new MyVariableDictionary())),
					dataStore_.getOne(TypeList.class).getTypeDictionary(setVar_.getDeviceIdentifier(dataStore_)));

			// The validator leaves its result under ReturnValue. The default is used only when
			// that is null and a default exists; otherwise null is stored, and
			// MyVariableDictionary then treats it as undefined.
			value = validater.getMatchingContext().getResultVariables().get("ReturnValue");
			if (value == null && setVar_.hasDefaultValue()) {
				value = setVar_.getDefaultValue();
				comment = new StringBuilder("ReturnValue:").append(value).append(" (default)").toString();
			} else {
				comment = new StringBuilder("ReturnValue:").append(value).toString();
			}
		}

		// Stored in the map chosen by the SetVar's scope, so the node and layer block contexts own
		// the lifetime of those values.
		getVariables(setVar_.getScope()).put(setVar_.getVariableName(), value);
		taskAgent_.getTelnetLogAppender().addCommentLog(comment);
	}

	private Map<String, String> getVariables(VariableScope scope_) {
		switch (scope_) {
		case script:
			return variables_;
		case node_block:
			return layerBlockContext_.getNodeBlockContext().getVariables();
		case layer_block:
			return layerBlockContext_.getVariables();
		default:
			// Reached only by a VariableScope constant that this switch does not list.
			throw new IllegalStateException("unknown scope: " + scope_);
		}
	}

	public void doBlockSort(SortableBlockGroup command_) throws CommandContextException {
		// A sort at the very start has no earlier step to mark it as current, so it is marked with
		// state 2 here.
		if (executingTask_.isFirstCommand()) {
			updateCommandCellState(command_, 2);
		}
		
		Script script = taskAgent_.getScript();
		command_.sort(layerBlockContext_.getNodeBlockContext(), script);

		// 並び替え後のcommandsをセットする
		executingTask_.replaceCommands(script.getCommands());
		taskAgent_.updateBlocks();
	}

	public boolean isRetry() {
		return retry_;
	}

	public void setRetry(boolean retry) {
		retry_ = retry;
	}

	public void doTestEqual(TestEqual command_) throws CommandContextException {
		try {
			command_.testEqual(new MyVariableDictionary());
		} catch (UndefinedVariableException e) {
			throw new CommandContextException(new StringBuilder("条件判断に失敗しました。(").append(e.getMessage())
					.append(")").toString());
		}

		// 条件を実行した結果、条件に合致するブロックまでの移動にcommandsが変更
		// その情報をexecutorに持たせる
		executingTask_.replaceCommands(taskAgent_.getScript().getCommands());
		taskAgent_.updateBlocks();
	}

	public synchronized void doErrorExit(String errorMessage_) {
		// errorexitコマンド
		upTaskGivingUpFlag();
		doExit(errorMessage_);
	}

	public boolean isErrorBlockRunMode() {
		return errorBlockRunMode_;
	}

	private void setExitCause(String cause_) {
		// In error-block mode the new cause is only logged, so exitCause_ keeps the reason the
		// main script stopped.
		if (isErrorBlockRunMode()) {
			log_.info(new StringBuilder("error_block exit cause: ").append(cause_).toString());
		} else {
			exitCause_ = cause_;
		}
	}

	/**
	 * Adds two computed variables, datetime and username, whose values are URL-encoded for use in
	 * a URL. All other names go to the normal scope search and are returned without encoding.
	 */
	private class HttpAccessVariableDictionary extends MyVariableDictionary {

		private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS";

		@Override
		public String getValue(String variableName_) throws UndefinedVariableException {
			String value = "";
			if ("datetime".equals(variableName_)) {
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
				value = sdf.format(new Date());
				return urlEncode(value);
			} else if ("username".equals(variableName_)) {
				// The user comes from the AAA client for the task client's IP address. When there
				// is none, the name is reported as undefined.
				IntegratedAAAClient aaaClient = RMIAAAClient.getInstance().getIntegratedAAAClient(
						taskAgent_.getClientIPAddress());
				if (aaaClient == null) {
					throw new UndefinedVariableException(variableName_);
				}
				value = aaaClient.getUser().getName();
				return urlEncode(value);
			} else {
				value = super.getValue(variableName_);
			}
			return value;
		}

		private String urlEncode(String value) {
			try {
				// UTF-8 is a charset every Java platform must support, so the catch only logs and
				// returns the value unencoded.
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				log_.debug("UnsupportedEncodingException", e);
			}
			return value;
		}
	}

}
