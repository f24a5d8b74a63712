/*
 * Runs the server side of the configurator: it loads a file-backed data store at startup,
 * publishes itself and related services in an RMI registry, and serves remote clients that list,
 * check, run, load and unload task scripts. Scripts live in the data store and are mirrored,
 * sorted by start date, in taskList_, which loadTaskList rebuilds after load and the unload
 * methods change the store. Running a task first checks permission, marks the script as running in
 * runningScripts_, runs its check, then opens a TaskAgent on a read-only clone of the store. Load
 * and unload apply their change to a read-only clone first and copy it into the live store only
 * when the checks pass, then save, refresh the task list and notify listeners. Each operation
 * writes one comma-separated line to the ServerOperation log naming client host, user, operation
 * and outcome.
 */
package voss.configurator.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

import voss.configurator.aaa.AAAContext;
import voss.configurator.aaa.AuthorizationFailedException;
import voss.configurator.aaa.HostUserList;
import voss.configurator.aaa.IntegratedAAAClient;
import voss.configurator.aaa.IntegratedAAAException;
import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.aaa.RMIAAAClient;
import voss.configurator.aaa.Subject;
import voss.configurator.aaa.User;
import voss.configurator.document.ApplicationPassword;
import voss.configurator.document.CheckContext;
import voss.configurator.document.CheckResult;
import voss.configurator.document.Command;
import voss.configurator.document.DeviceKnowledge;
import voss.configurator.document.DeviceKnowledgeLastUpdateTime;
import voss.configurator.document.DocumentException;
import voss.configurator.document.DocumentUserFactory;
import voss.configurator.document.DuplicatedException;
import voss.configurator.document.Groups;
import voss.configurator.document.IdentifierDuplicatedException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.IpinfraDataStoreImpl;
import voss.configurator.document.IpinfraDocument;
import voss.configurator.document.IpinfraDocumentFactory;
import voss.configurator.document.Node;
import voss.configurator.document.PopupComment;
import voss.configurator.document.Script;
import voss.configurator.document.ScriptTemplate;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.authorization.DefaultAuthorizer;
import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.document.datastore.FileDataStore;
import voss.configurator.document.remote.RemoteIpinfraDataStore;
import voss.configurator.document.table.Identifier;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.document.telnet.MaxSessionException;
import voss.configurator.document.telnet.NodeSessionManager;
import voss.configurator.remote.Event;
import voss.configurator.remote.RemotePublisherImpl;
import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.lib.YesNoDialog;
import voss.configurator.ui.model.DeviceKnowledgeService;
import voss.configurator.ui.model.LoadResult;
import voss.configurator.ui.model.TableRowRemoveEvent;
import voss.configurator.ui.model.TableRowUpdatedEvent;
import voss.configurator.ui.model.TableUpdatedEvent;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.TaskAgentStartEvent;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.model.TaskSchedulerModel;

/**
 * Serves as both the task-list and the scheduler remote model; changes are published as events
 * through fireNotify, inherited from RemotePublisherImpl.
 */
public class TaskScheduler extends RemotePublisherImpl implements TaskListModel, TaskSchedulerModel {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Orders scripts by ascending start date; every script must have a non-null start date, or
	 * compare throws a NullPointerException.
	 */
	private static class ScriptStartDateComparator implements Comparator<Script> {
		public int compare(Script s1, Script s2) {
			return s1.getStartDate().compareTo(s2.getStartDate());
		}
	}

	private static Log log_ = LogFactory.getLog(TaskScheduler.class);
	private static Log userLog_ = LogFactory.getLog("userLog");
	/**
	 * userLog records what users asked for; ServerOperation receives the comma-separated lines
	 * built by writeOperationLog.
	 */
	private static Log operationLog_ = LogFactory.getLog("ServerOperation");
	/**
	 * Live store shared by every remote call; load, both unload methods and the UnloadTask worker
	 * change it while holding this object's monitor.
	 */
	private final IpinfraDataStoreImpl dataStore_;
	private final Registry registry_;
	/**
	 * Scripts currently executing, guarded by the map's own monitor; executeTask adds an entry
	 * before the check and removes it on any failure, but on success it stays, so another start of
	 * the same script is refused until removeRunningScript is called.
	 */
	private final Map<Script, RunningInformation> runningScripts_ = new HashMap<Script, RunningInformation>();
	private final DocumentUserFactory documentUserFactory_;
	/**
	 * Sorted view of the store's scripts, guarded by its own monitor; the list object is only
	 * cleared and refilled or has rows removed, never reassigned, so synchronizing on it stays
	 * valid.
	 */
	private List<Script> taskList_ = new ArrayList<Script>();

	public TaskScheduler(String dataStoreFileName) throws IOException, ServerExitException {
		log_.debug("starting TaskScheduler");

		// Creates a registry on the standard RMI port 1099 inside this process; if the port is
		// taken, the RemoteException propagates as an IOException and startup stops.
		this.registry_ = LocateRegistry.createRegistry(1099);

		File file = new File(dataStoreFileName);
		try {
			this.dataStore_ = new IpinfraDataStoreImpl(FileDataStore.newInstance(file));
			// Any failure while opening or loading the store, checked or unchecked, is wrapped in
			// ServerExitException.
			this.dataStore_.load(new PrivilegedUser());
		} catch (Exception e) {
			throw new ServerExitException("failed to load datastore.", e);
		}

		// Installs the authorizer for the loaded store before the task list is read or any
		// permission is checked.
		initializeDataStore(this.dataStore_);
		this.loadTaskList();
		// Blocks startup on standard input until the application password is entered, when the
		// store holds one.
		this.checkPasswordCommandLine();
		NodeSessionManager.getInstance().setEnable(false);
		this.documentUserFactory_ = new DocumentUserFactory(this.dataStore_);
		// The user factory is set before registorForRMI binds the remote objects, so no remote
		// call reaches them before users can be resolved through this store.
		RMIAAAClient.getInstance().setUserFactory(this.documentUserFactory_);
		this.registorForRMI();

		// The host user list is optional: an unset property or a missing file only logs a warning
		// and the server still starts.
		String hostUserListFileName = System.getProperty("hostUserList.file");
		if (hostUserListFileName != null) {
			try {
				IntegratedAAAClient.setHostUserList(new HostUserList(hostUserListFileName));
			} catch (FileNotFoundException e) {
				log_.warn("hostUserList error : " + e.getMessage());
			}
		} else {
			log_.warn("not defined hostUserList.file");
		}

		System.out.println("TaskScheduler service started");

		log_.debug("loaded task: " + this.taskList_.size());
	}

	/**
	 * Gives the agent a read-only clone of the store and the current caller's host, then activates
	 * it on the script; LockFailedException and the other failures from activate reach
	 * executeTask's handlers.
	 */
	private TaskAgent openTaskAgent(User user, Script script, DialogService dialogService) throws IOException, DocumentException, LockFailedException {
		TaskAgent result = new TaskAgent(user, this, dataStore_.cloneAsReadonly());
		result.activate(script, RMIAAAClient.getInstance().getClientHost());
		return result;
	}

	/**
	 * Sorting happens outside the lock and only the clear-and-refill is locked, so readers see
	 * either the old or the new full list, never a partial one.
	 */
	private void loadTaskList() {
		List<Script> newList = this.dataStore_.getTable(Script.class).list();
		Collections.sort(newList, new ScriptStartDateComparator());
		synchronized (this.taskList_) {
			this.taskList_.clear();
			this.taskList_.addAll(newList);
		}
	}

	/**
	 * Returns at once when the store has no ApplicationPassword record; otherwise prompts until
	 * authenticate accepts a line, and end of input or a read error becomes a RuntimeException
	 * that aborts the constructor.
	 */
	private void checkPasswordCommandLine() {
		ApplicationPassword password;
		try {
			password = ApplicationPassword.getInstance(this.dataStore_);
		} catch (NotFoundRecordException e1) {
			return;
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			do {
				System.out.print("Enter password: ");
				line = in.readLine();
				if (line == null)
					throw new RuntimeException("standard input closed while reading password");
			} while (!password.authenticate(line));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void registorForRMI() throws IOException {
		// rebind replaces any existing binding under the same name; this object is bound under two
		// interface names.
		this.registry_.rebind(TaskListModel.class.getName(), this);
		this.registry_.rebind(TaskSchedulerModel.class.getName(), this);
		this.registry_.rebind(DeviceKnowledgeService.class.getName(), new DeviceKnowledgeServiceImpl(this.dataStore_));
		this.registry_.rebind("dataStore", this.dataStore_);
	}


	public int getTaskCount() throws RemoteException {
		synchronized (this.taskList_) {
			return this.taskList_.size();
		}
	}

	/**
	 * Builds one value per requested column, in the same order as columnName; names are matched
	 * literally against the fixed labels below, an unknown name yields an empty string, and an
	 * unknown task ID returns null instead of an array.
	 */
	public String[] getTaskValue(String[] columnName, String taskId) throws RemoteException {
		log_.debug("getTaskValue taskID=" + taskId);
		Script script = getScript(taskId);
		if (script == null)
			return null;
		String[] result = new String[columnName.length];
		for (int i = 0; i < columnName.length; i++) {
			if (columnName[i].equals("タスクID"))
				result[i] = script.getIdentifier().toString();
			else if (columnName[i].equals("タイトル"))
				result[i] = script.getTitle();
			else if (columnName[i].equals("実行時間"))
				result[i] = script.getStartDateString();
			else if (columnName[i].equals("ステータス"))
				result[i] = script.getStatusJapanese();
			else if (columnName[i].equals("ユーザ"))
				result[i] = script.getUserName();
			else if (columnName[i].equals("説明"))
				result[i] = script.getExplain();
			else if (columnName[i].equals("チェック最終更新日時"))
				result[i] = script.getCheckTime();
			else
				result[i] = "";
		}
		return result;
	}

	/**
	 * Linear scan of taskList_ comparing identifiers, so it sees only what the last loadTaskList
	 * or an unload left in the list.
	 */
	private Script getScript(String taskId) {
		Identifier id = new StringIdentifier(taskId);
		synchronized (this.taskList_) {
			for (Script script : this.taskList_) {
				if (script.getIdentifier().equals(id))
					return script;
			}
		}
		return null;
	}

	/**
	 * Reads the DeviceKnowledgeLastUpdateTime record; with none stored it returns a fixed
	 * placeholder text instead of a time, and with several only the first is used.
	 */
	public String getDeviceKnowledgeLastupdate() throws RemoteException {
		IpinfraDocument[] array = this.dataStore_.get(DeviceKnowledgeLastUpdateTime.class);
		if (array.length == 0)
			return "未設定";
		return ((DeviceKnowledgeLastUpdateTime) array[0]).getLastUpdateTime().toString();
	}

	/**
	 * Names come out in the order the store returns the nodes.
	 */
	public List<String> getNodeNameList() throws RemoteException {
		Node[] array = (Node[]) this.dataStore_.get(Node.class);
		List<String> list = new ArrayList<String>(array.length);
		for (int i = 0; i < array.length; i++)
			list.add(array[i].getName());
		return list;
	}

	/**
	 * An unknown task ID yields a failed CheckResult with result type 500 rather than an
	 * exception; otherwise the outcome is written to the operation log.
	 */
	public CheckResult executeCheck(String taskId, DialogService dialogService) throws RemoteException {
		userLog_.info("タスクID:" + taskId + "のタスクをチェック");
		Script script = this.getScript(taskId);
		if (script == null)
			return new CheckResult("タスクID:" + taskId + "のタスクはありません。", 500);

		CheckResult check = this.check(script, dialogService, false);
		if (!check.isSuccess()) {
			log_.info("check fail cause", check.getThrowable());
			this.writeOperationLog("check " + taskId, false, check.getMessage());
		} else {
			this.writeOperationLog("check " + taskId, true, "");
		}
		return check;
	}

	/**
	 * Runs the script's own check with the current RMI user and the caller's dialog service, then
	 * saves the store whatever the outcome; a failed save marks the result as failed with that
	 * IOException.
	 */
	private CheckResult check(Script script, DialogService dialogService, boolean doPopupCheck) {
		CheckContext checkContext = new CheckContext(this.dataStore_, RMIAAAClient.getInstance().getUser());
		checkContext.setDialogService(dialogService);
		CheckResult checkResult = script.check(checkContext, doPopupCheck);
		try {
			this.dataStore_.save();
		} catch (IOException error) {
			checkResult.fail("fail to save datastore", error);
		}

		// A row update is sent only when the script is still in the task list, since a script
		// removed meanwhile has no row to refresh.
		synchronized (this.taskList_) {
			int index = this.taskList_.indexOf(script);
			if (index != -1)
				super.fireNotify(new TableRowUpdatedEvent(script.getTaskID()));
		}


		return checkResult;
	}

	public TaskAgentModel executeTask(String taskId, DialogService dialogService) throws RemoteException,
	IOException, DocumentException, LockFailedException, AuthorizationFailedException, MaxSessionException {
		return executeTask(taskId, dialogService, false);
	}

	/**
	 * Generates a new Script from the template and arguments and runs it directly, without looking
	 * it up in taskList_; the caller's host is bound to this thread for the whole call and unbound
	 * in finally even when generation or execution fails.
	 */
	public TaskAgentModel executeScriptTemplateByOtherSystem(String ipAddress,
			DialogService dialogService, String templateId, Map<String,String> argumentMap)
	throws DocumentException, RemoteException, MaxSessionException, IOException,
	LockFailedException, AuthorizationFailedException, IntegratedAAAException {
		RMIAAAClient.getInstance().bindToThread(ipAddress);
		try {
			Script script = new ScriptGenerator(ScriptTemplate.getScriptTemplate(this.dataStore_, templateId)
					, this.dataStore_).generate(argumentMap);
			return this.executeTask(script, dialogService, false);
		} finally {
			RMIAAAClient.getInstance().unbindFromThread();
		}
	}

	/**
	 * Binds the given host to this thread so permission checks and log lines inside executeTask
	 * use that caller; finally unbinds it on every exit.
	 */
	public TaskAgentModel executeTaskByOtherSystem(String ipAddress, String taskId,
			DialogService dialogService, boolean doPopupCheck) throws RemoteException,
	MaxSessionException, IOException, DocumentException, LockFailedException,
	AuthorizationFailedException, IntegratedAAAException {
		RMIAAAClient.getInstance().bindToThread(ipAddress);
		try {
			return this.executeTask(taskId, dialogService, doPopupCheck);
		} finally {
			RMIAAAClient.getInstance().unbindFromThread();
		}
	}

	/**
	 * An unknown ID is reported through a dialog and the operation log and returns null instead of
	 * throwing.
	 */
	public TaskAgentModel executeTask(String taskId, DialogService dialogService, boolean doPopupCheck) throws RemoteException, IOException, DocumentException, LockFailedException, AuthorizationFailedException, MaxSessionException {
		userLog_.info("タスクID:" + taskId + "のタスクを実行");
		Script script = this.getScript(taskId);
		if (script == null) {
			String msg = "指定されたID(" + taskId + ")のタスクはありません。";
			dialogService.showDialog(new MessageDialog("タスク実行", msg));
			this.writeOperationLog("exec " + taskId, false, msg);
			return null;
		}
		return this.executeTask(script, dialogService, doPopupCheck);
	}

	private TaskAgentModel executeTask(Script script, DialogService dialogService, boolean doPopupCheck)
	throws RemoteException, IOException, DocumentException, LockFailedException,
	AuthorizationFailedException, MaxSessionException {
		// Permission is checked before the script is registered as running, so a refused caller
		// never leaves an entry in runningScripts_.
		if (!this.getRMIUser().isAllowed(FeatureSubject.TASK_EXEC)) {
			String msg = "タスク実行の権限がありません";
			this.writeOperationLog("exec " + script.getTaskID(), false, msg);
			throw new AuthorizationFailedException(msg);
		}

		RunningInformation runningInformation = null;
		boolean isRunning;
		// Test and insert run together under the script's monitor, so two callers holding the same
		// Script instance cannot both see it as idle and both register it.
		synchronized (script) {
			isRunning = this.isRunning(script);
			if (!isRunning)
				runningInformation = this.addRunningScript(script);
		}

		// A script already registered is reported to the caller with a dialog and null, not an
		// exception.
		if (isRunning) {
			String msg = "このタスクは既に他のユーザーによって実行中です。";
			dialogService.showDialog(new MessageDialog("タスク実行", msg));
			this.writeOperationLog("exec " + script.getTaskID(), false, msg);
			return null;
		}

		try {
			CheckResult checkResult = this.check(script, dialogService, doPopupCheck);

			log_.info("チェック結果:" + checkResult);
			if (checkResult.isSuccess()) {
				this.writeOperationLog("check " + script.getTaskID(), true, "");
				// On a passed check the running user is recorded on the script and the store is
				// saved before the agent opens.
				script.setUserName(this.getRMIUser().getName());
				super.fireNotify(new TableRowUpdatedEvent(script.getTaskID()));
				this.dataStore_.save();

				TaskAgent result = this.openTaskAgent(this.getRMIUser(), script,
						dialogService);
				// runningInformation is non-null here because this path is reached only after the
				// script was just registered; until this line getTaskAgentModel returns null for
				// the task.
				runningInformation.setTaskAgent(result);
				super.fireNotify(new TaskAgentStartEvent(result));
				this.writeOperationLog("exec " + script.getTaskID(), true, "");
				return result;
			}

			this.writeOperationLog("check " + script.getTaskID(), false, checkResult.getMessage());
			this.writeOperationLog("exec " + script.getTaskID(), false, checkResult.getMessage());

			// Result types 201 and 202 become exceptions; they are thrown inside the try, so the
			// matching catch below still removes the running entry.
			if (checkResult.getResultType() == 201)
				throw new LockFailedException("ノードロック失敗");
			if (checkResult.getResultType() == 202)
				throw new MaxSessionException("ノードのセッション数超過");

			// Every other failed check removes the entry and shows the result in a dialog.
			this.removeRunningScript(script);

			if (!checkResult.isSuccess())
				log_.info("check fail cause", checkResult.getThrowable());
			dialogService.showDialog(new CheckResultDialog(checkResult));
			return null;
		} catch (MaxSessionException error) {
			log_.debug("", error);
			this.removeRunningScript(script);
			throw error;
		} catch (IOException error) {
			log_.debug("", error);
			this.removeRunningScript(script);
			throw error;
		} catch (DocumentException error) {
			log_.debug("", error);
			this.removeRunningScript(script);
			throw error;
		} catch (LockFailedException error) {
			log_.debug("", error);
			this.removeRunningScript(script);
			throw error;
		} catch (RuntimeException error) {
			log_.error("", error);
			this.removeRunningScript(script);
			throw error;
		}
	}

	/**
	 * Releases the script for another run; removing a key that is absent does nothing.
	 */
	protected void removeRunningScript(Script script) {
		synchronized (this.runningScripts_) {
			log_.debug("runningScripts_.remove(" + script + ")");
			this.runningScripts_.remove(script);
		}
	}

	/**
	 * Stores a new RunningInformation with no agent yet; executeTask fills the agent in after the
	 * check passes.
	 */
	private RunningInformation addRunningScript(Script script) {
		RunningInformation result = new RunningInformation(script);
		synchronized (this.runningScripts_) {
			log_.debug("runningScripts_.add(" + script + ")");
			this.runningScripts_.put(script, result);
		}
		return result;
	}

	private boolean isRunning(Script script) {
		synchronized (this.runningScripts_) {
			return this.runningScripts_.containsKey(script);
		}
	}

	/**
	 * Only the permission check runs on the calling thread; the removal runs on a new thread, so
	 * this returns before the confirmation dialogs are answered, and the client host is captured
	 * now for that thread's log lines.
	 */
	public void unloadTask(String[] taskId, DialogService dialogService) throws RemoteException, AuthorizationFailedException {
		if (! this.getRMIUser().isAllowed(FeatureSubject.SCRIPT_LOAD)) {
			this.writeOperationLog("unload", false, "アンロード失敗(権限がありません)");
			throw new AuthorizationFailedException();
		}
		new Thread(new UnloadTask(taskId, dialogService, RMIAAAClient.getInstance().getClientHost())).start();
	}

	private class UnloadTask implements Runnable {

		private final String[] taskId_;
		private final DialogService dialogService_;
		private final String clientIPAddress_;

		public UnloadTask(String[] taskId, DialogService dialogService, String clientIPAddress) {
			this.taskId_ = taskId;
			this.dialogService_ = dialogService;
			this.clientIPAddress_ = clientIPAddress;
		}

		private void showErrorDialog(String message) {
			try {
				this.dialogService_.showDialog(new ErrorDialog(message));
			} catch (RemoteException e) {
				log_.error("failed to showDialog", e);
			}
		}

		/**
		 * Unknown IDs are dropped without notice before asking; if confirm3times returns false
		 * nothing is removed or logged.
		 */
		public void run() {
			List<IpinfraDocument> targetList = new ArrayList<IpinfraDocument>();
			for (String id : this.taskId_) {
				Script script = getScript(id);
				if (script != null)
					targetList.add(script);
			}

			if (! YesNoDialog.confirm3times(this.dialogService_))
				return;

			List<Identifier> idList = new ArrayList<Identifier>();
			// Takes this object's monitor and then taskList_, the same order load and the unload
			// methods follow when they call loadTaskList, so this removal cannot interleave with
			// them.
			synchronized (TaskScheduler.this) {
			synchronized (taskList_) {
				for (IpinfraDocument each : targetList) {
					int row = taskList_.indexOf(each);
					// A script no longer in the list, for example one removed while the dialogs
					// were open, gets an error dialog and is skipped.
					if (row == -1) {
						showErrorDialog("要素" + each + "はありません。");
						continue;
					}

					taskList_.remove(row);
					dataStore_.remove(each);
					idList.add(each.getIdentifier());
					TaskScheduler.this.fireNotify(new TableRowRemoveEvent(each.getIdentifier().toString()));
				}

				// One save covers every removal; if it fails, the in-memory removals stay and each
				// removed ID is logged as failed with the exception text.
				try {
					dataStore_.save();
					for (Identifier each : idList)
						writeOperationLog(this.clientIPAddress_, "unload " + each, true, "");
				} catch (IOException e) {
					log_.error("failed to save datastore", e);
					for (Identifier each : idList)
						writeOperationLog(this.clientIPAddress_, "unload " + each, false, e.toString());
				}
			}
			}
		}
	}

	/**
	 * Looks the script up in the store, not in taskList_; an unknown ID raises
	 * NotFoundRecordException before anything changes, and the row event is sent before the save.
	 */
	public void updateScriptStatus(Identifier id, String status) throws NotFoundRecordException, IOException {
		Script script = this.dataStore_.getTable(Script.class).get(id);
		script.setStatus(status);
		super.fireNotify(new TableRowUpdatedEvent(script.getTaskID()));
		this.dataStore_.save();
	}

	/**
	 * Reduces the detailed AAA result to whether the caller was authorized.
	 */
	public boolean activate(String input) throws RemoteException {
		return this.activate(new AAAContext(input)).isAuthorized();
	}

	/**
	 * Lets fireNotify run on its own thread, so the operation that starts it returns without
	 * waiting for listeners.
	 */
	private class NotifyTask implements Runnable {
		private Event	event_;

		NotifyTask(Event event) {
			this.event_ = event;
		}

		public void run() {
			TaskScheduler.this.fireNotify(this.event_);
		}
	}

	/**
	 * newTransformer with no stylesheet is an identity transform, so this only parses contents
	 * into a DOM, which IpinfraDocumentFactory turns into a typed document built with the live
	 * store.
	 */
	private IpinfraDocument createDocument(String contents) throws TransformerFactoryConfigurationError, TransformerException, DocumentException {
		TransformerFactory factory = TransformerFactory.newInstance();
		// keep the parser from fetching external DTDs and entities
		try {
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		} catch (IllegalArgumentException e) {
			log_.debug("external access attributes not supported", e);
		}
		Transformer transformer = factory.newTransformer();
		DOMResult domResult = new DOMResult();
		transformer.transform(new StreamSource(new StringReader(contents)), domResult);
		Document document = (Document) domResult.getNode();
		IpinfraDocument ipinfraDocument = IpinfraDocumentFactory.create(document, this.dataStore_);
		return ipinfraDocument;
	}

	private static boolean isScriptDocument(IpinfraDocument ipinfraDocument) {
		return (ipinfraDocument instanceof Script);
	}

	/**
	 * Scripts need SCRIPT_LOAD; every other document type needs KNOWLEDGE_LOAD.
	 */
	private boolean authorizeToLoad(IpinfraDocument ipinfraDocument) {
		if (isScriptDocument(ipinfraDocument))
			return this.getRMIUser().isAllowed(FeatureSubject.SCRIPT_LOAD);
		return this.getRMIUser().isAllowed(FeatureSubject.KNOWLEDGE_LOAD);
	}

	/**
	 * Synchronized on this object, so loads and unloads run one at a time; parse, permission and
	 * check failures come back inside the LoadResult's CheckResult rather than as exceptions.
	 */
	public synchronized LoadResult load(String contents, DialogService dialogService)
	throws IOException, IntegratedAAAException {
		LoadResult result = new LoadResult();
		IpinfraDocument ipinfraDocument;
		Identifier id = null;
		try {
			// A default CheckResult is set first, so every return carries one.
			result.setCheckResult(new CheckResult());
			ipinfraDocument = this.createDocument(contents);
			id = ipinfraDocument.getIdentifier();

			// Rejection happens before the identifier and type are put into the result, so a
			// refused load returns neither.
			if (!this.authorizeToLoad(ipinfraDocument)) {
				String msg = "ロード失敗(権限がありません)";
				result.setCheckResult(new CheckResult(msg, 500));
				this.outLoadFailLog(id, msg);
				return result;
			}
			result.setDocumentIdentifier(id);
			result.setDocumentType(ipinfraDocument.getDocument().getDocumentElement().getTagName());

			CheckContext checkContext = new CheckContext(this.dataStore_, this.getRMIUser());
			checkContext.setDialogService(dialogService);
			CheckResult checkLoad = ipinfraDocument.checkLoad(checkContext);
			if (!checkLoad.isSuccess()) {
				result.setCheckResult(checkLoad);
				this.outLoadFailLog(id, checkLoad.getIndentedMessage());
				return result;
			}

			// All changes go to a read-only clone first; the live store is touched only at
			// copyFrom below, after every check has passed, so a rejected load leaves it
			// unchanged.
			IpinfraDataStore copy = this.dataStore_.cloneAsReadonly();
			// isNew is taken before the add, so replacing a stored document is printed as an
			// overwrite.
			boolean isNew = !copy.contains(ipinfraDocument);
			try {
				// IdentifierDuplicatedException is caught before DuplicatedException and gets its
				// own message with result type 500; other duplicates give result type 102.
				copy.addCarefully(ipinfraDocument);
			} catch (IdentifierDuplicatedException error) {
				result.setCheckResult(new CheckResult("ロード失敗(" + error.getMessage() + ")", 500));
				this.outLoadFailLog(id, error.getMessage());
				return result;
			} catch (DuplicatedException error) {
				String msg = "primary key が重複しています。";
				result.setCheckResult(new CheckResult(msg, 102));
				this.outLoadFailLog(id, msg);
				return result;
			}

			// scripts skip the check of the whole data store
			if (!isScriptDocument(ipinfraDocument)) {
				checkLoad = copy.checkLoad(new PrivilegedUser());
				if (!checkLoad.isSuccess()) {
					result.setCheckResult(checkLoad);
					this.outLoadFailLog(id, checkLoad.getIndentedMessage());
					return result;
				}
			}

			// After copyFrom the knowledge timestamp is updated, the authorizer is rebuilt from
			// the changed store, the store is saved, and only then is taskList_ rebuilt, so the
			// list reflects what was saved.
			this.dataStore_.copyFrom(copy);
			if (ipinfraDocument instanceof DeviceKnowledge)
				this.updateDeviceKnowlegeTime();
			if (isScriptDocument(ipinfraDocument))
				((Script) ipinfraDocument).setUserName(this.getRMIUser().getName());
			this.initializeDataStore(this.dataStore_);
			this.dataStore_.save();
			this.loadTaskList();
			System.out.println("loadに成功しました。"
					+ ipinfraDocument.getDocument().getDocumentElement().getTagName()
					+ "(" + id + ")"
					+ (isNew ? " ... 新規追加" : " ... 上書き"));
			// The table event goes out on its own thread, so this synchronized method is not held
			// while listeners are notified.
			new Thread(new NotifyTask(new TableUpdatedEvent())).start();
			this.writeOperationLog("load " + id, true, "");
			return result;
		} catch (DocumentException error) {
			log_.info("failed to load", error);
			result.setCheckResult(new CheckResult("ロード失敗(" + error.getMessage() + ")", 500));
			this.outLoadFailLog(id, error.toString());
			return result;
		} catch (TransformerException error) {
			log_.info("failed to load", error);
			result.setCheckResult(new CheckResult("ロード失敗(" + error.getMessage() + ")", error, 500));
			this.outLoadFailLog(id, error.toString());
			return result;
		}
	}

	private void outLoadFailLog(Identifier id, String message) {
		this.writeOperationLog("load " + id, false, message);
	}

	private void initializeDataStore(IpinfraDataStore dataStore) {
		Groups.setAuthroizer(new DefaultAuthorizer(dataStore));
	}

	/**
	 * A permission failure is logged and thrown; an ID not in the store raises
	 * NotFoundRecordException from get before anything is removed, and the store is saved before
	 * the list is rebuilt and the event sent.
	 */
	public synchronized void unloadTask(String taskId) throws RemoteException, IOException, AuthorizationFailedException, NotFoundRecordException {
		if (! this.getRMIUser().isAllowed(FeatureSubject.SCRIPT_LOAD)) {
			this.writeOperationLog("unload " + new StringIdentifier(taskId), false, "アンロード失敗(権限がありません)");
			throw new AuthorizationFailedException();
		}
		this.dataStore_.remove((IpinfraDocument) this.dataStore_.getTable(Script.class).get(new StringIdentifier(taskId)));
		this.dataStore_.save();
		this.writeOperationLog("unload " + taskId, true, "");
		this.loadTaskList();
		new Thread(new NotifyTask(new TableUpdatedEvent())).start();
	}

	/**
	 * Removes the document named by contents from a clone, checks the whole clone, and replaces
	 * the live store only if that check passes; a failed whole-store check is returned without an
	 * operation log line.
	 */
	public synchronized CheckResult unload(String contents) throws RemoteException {
		IpinfraDocument ipinfraDocument;
		Identifier id = null;
		try {
			ipinfraDocument = this.createDocument(contents);
			id = ipinfraDocument.getIdentifier();
			if (!this.authorizeToLoad(ipinfraDocument)) {
				String msg = "アンロード失敗(権限がありません)";
				this.writeOperationLog("unload " + id, false, msg);
				return new CheckResult(msg, 500);
			}
			IpinfraDataStore copy = this.dataStore_.cloneAsReadonly();
			// remove returns false when no matching document is stored, which is reported as a
			// failure with result type 500.
			if (!copy.remove(ipinfraDocument)) {
				String msg = "アンロード失敗(対象がありません)";
				this.writeOperationLog("unload " + id, false, msg);
				return new CheckResult(msg, 500);
			}
			CheckResult result = copy.checkLoad(new PrivilegedUser());
			if (!result.isSuccess())
				return result;
			this.dataStore_.copyFrom(copy);
			if (ipinfraDocument instanceof DeviceKnowledge)
				this.updateDeviceKnowlegeTime();
			this.dataStore_.save();
			this.loadTaskList();
			new Thread(new NotifyTask(new TableUpdatedEvent())).start();
			this.writeOperationLog("unload " + id, true, "");
			return result;
		} catch (DocumentException ex) {
			log_.info("failed to unload", ex);
			this.writeOperationLog("unload " + id, false, ex.toString());
			return new CheckResult("アンロード失敗(" + ex.getMessage() + ")", ex, 500);
		} catch (TransformerException ex) {
			log_.info("failed to unload", ex);
			this.writeOperationLog("unload " + id, false, ex.toString());
			return new CheckResult("アンロード失敗(" + ex.getMessage() + ")", ex, 500);
		} catch (IOException error) {
			log_.error("failed to unload", error);
			this.writeOperationLog("unload " + id, false, error.toString());
			return new CheckResult("アンロード失敗(" + error.getMessage() + ")", error, 500);
		}
	}

	@SuppressWarnings("unchecked")
	private void updateDeviceKnowlegeTime() {
		IpinfraDocument[] instance = this.dataStore_.get(DeviceKnowledgeLastUpdateTime.class);
		DeviceKnowledgeLastUpdateTime updateTime;
		if (instance.length == 0) {
			updateTime = new DeviceKnowledgeLastUpdateTime();
			this.dataStore_.add(updateTime);
		} else {
			updateTime = (DeviceKnowledgeLastUpdateTime) instance[0];
		}
		updateTime.update();
	}

	/**
	 * User bound to the current RMI call by RMIAAAClient; isAllowedForRemote treats a null user as
	 * not allowed.
	 */
	private User getRMIUser() {
		return RMIAAAClient.getInstance().getUser();
	}

	/**
	 * Pairs a running script with its TaskAgent; the agent is null from registration until
	 * executeTask opens it.
	 */
	private static class RunningInformation {

		private final Script script_;
		private TaskAgent taskAgent_;

		public RunningInformation(Script script) {
			this.script_ = script;
		}

		public Script getScript() {
			return this.script_;
		}

		public TaskAgent getTaskAgent() {
			return this.taskAgent_;
		}

		public void setTaskAgent(TaskAgent taskAgent) {
			this.taskAgent_ = taskAgent;
		}
	}

	/**
	 * Matches by task ID string; returns null when the task is not running or its agent is not yet
	 * set.
	 */
	public TaskAgentModel getTaskAgentModel(String taskId) throws RemoteException {
		synchronized (this.runningScripts_) {
			for (Map.Entry<Script, RunningInformation> e : runningScripts_.entrySet()) {
				if (e.getKey().getTaskID().equals(taskId))
					return e.getValue().getTaskAgent();
			}
		}
		return null;
	}

	/**
	 * Reads the script from the store rather than taskList_ and stops at the first PopupComment
	 * command; an unknown ID raises NotFoundRecordException.
	 */
	public boolean isContainPopupComment(String taskId) throws RemoteException, NotFoundRecordException {
		Script script = this.dataStore_.getTable(Script.class).get(new StringIdentifier(taskId));
		for (Command command : script.getCommands()) {
			if (command instanceof PopupComment)
				return true;
		}
		return false;
	}

	public void writeServerOperationLog(String operation, boolean isSuccess, String message) throws RemoteException {
		this.writeOperationLog(operation, isSuccess, message);
	}

	/**
	 * Uses the host of the current RMI call; the UnloadTask worker, which has no call of its own,
	 * uses the four-argument form with a host captured earlier.
	 */
	private void writeOperationLog(String operation, boolean isSuccess, String message) {
		this.writeOperationLog(RMIAAAClient.getInstance().getClientHost(), operation, isSuccess, message);
	}

	/**
	 * Builds one comma-separated line: host, user name (empty when none is bound to that host),
	 * operation, then SUCCESS or the message in double quotes with CR and LF removed and inner
	 * quotes doubled, so a "b" becomes "a ""b"""; message must not be null when isSuccess is
	 * false.
	 */
	private void writeOperationLog(String clientIpAddress, String operation, boolean isSuccess, String message) {
		User user = RMIAAAClient.getInstance().getUser(clientIpAddress);
		StringBuffer buf = new StringBuffer();
		buf.append(clientIpAddress);
		buf.append(",");
		buf.append(user == null ? "" : user.getName());
		buf.append(",");
		buf.append(operation);
		buf.append(",");
		if (isSuccess)
			buf.append("SUCCESS");
		else
			buf.append("\"" + message.replaceAll("[\r\n]", "").replaceAll("\"", "\"\"") + "\"");
		operationLog_.info(buf.toString());
	}

	public boolean isAllowedForRemote(Subject subject) throws RemoteException {
		User user = this.getRMIUser();
		if (user != null) {
			return user.isAllowed(subject);
		} else {
			return false;
		}
	}

	/**
	 * Returns a copy made under the lock, in start-date order, so callers can use it without
	 * holding taskList_.
	 */
	public List<String> getTaskIdList() throws RemoteException {
		List<String> result = new ArrayList<String>();
		synchronized (taskList_) {
			for (Script script : taskList_) {
				result.add(script.getTaskID());
			}
		}
		return result;
	}

	/**
	 * Hands out the live store, the same object bound as dataStore in the registry.
	 */
	public RemoteIpinfraDataStore getIpinfraDataStore() throws RemoteException {
		return this.dataStore_;
	}

	/**
	 * With system property isUseAAA set to false every caller is authorized without a user; a null
	 * or empty address logs in through RMIAAAClient and is authorized only if login succeeds; any
	 * other address is bound to this thread to look up its user and is authorized unless that
	 * raises AuthorizationFailedException; IntegratedAAAException becomes a RemoteException.
	 */
	private AAAContext activate(AAAContext context) throws RemoteException {
		String input = context.getAddr();
		if (System.getProperty("isUseAAA") != null
				&& System.getProperty("isUseAAA").equals("false")) {
			context.setAuthorized();
			return context;
		}
		try {
			if (input == null || input.length() < 1) {
				RMIAAAClient aaa = RMIAAAClient.getInstance();
				// A failed login falls through to the final return, leaving the context
				// unauthorized.
				if (aaa.login()) {
					log_.info("Login : " + aaa.getUser());
					userLog_.info("タスクスケジューラを起動");
					context.setUser(aaa.getUser());
					context.setAuthorized();
					return context;
				}
			} else {
				try {
					RMIAAAClient.getInstance().bindToThread(input);
					context.setUser(RMIAAAClient.getInstance().getUser());
					RMIAAAClient.getInstance().unbindFromThread();
				} catch (AuthorizationFailedException e) {
					return context;
				}
				log_.debug("user: " + context.getDisplayName());
				context.setAuthorized();
				return context;
			}
		} catch (IntegratedAAAException e) {
			log_.error("IntegratedAAA failed", e);
			throw new RemoteException("IntegratedAAA Error: " + e.getMessage());
		}
		return context;
	}

	/**
	 * Returns the whole context, user included, instead of the boolean from activate(String).
	 */
	public AAAContext activateDetailed(String input) throws RemoteException {
		AAAContext context = new AAAContext(input);
		return this.activate(context);
	}
}
