/*
 * Forwards calls on the task-list, task-scheduler and publish/subscribe interfaces to a
 * server-side object through the RMI remote reference handed to the constructor. A static
 * initializer resolves each interface operation once into a cached reflection Method. Each public
 * method packs its arguments into an Object array and passes that Method, the array and a fixed
 * long hash to ref.invoke, then casts the reply back to the declared return type, unboxing
 * primitive results. Runtime exceptions and each method's declared checked exceptions are rethrown
 * unchanged, and any other checked exception is wrapped in UnexpectedException, so no undeclared
 * checked exception escapes.
 */
package voss.configurator.server;

import java.rmi.Remote;
import java.rmi.server.RemoteStub;

import voss.configurator.remote.RemotePublisher;
import voss.configurator.ui.model.TaskListModel;
import voss.configurator.ui.model.TaskSchedulerModel;

/**
 * TaskScheduler の RMI クライアント用スタブクラス
 */
public final class TaskScheduler_Stub extends RemoteStub implements TaskListModel, TaskSchedulerModel, Remote, RemotePublisher {
	/**
	 * RemoteStub makes the stub Serializable. Both sides of a transfer must carry this same value,
	 * or deserializing the stub fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * One cached Method per remote operation; the numeric suffix only keeps the fields apart and
	 * follows their order in the static block. Each field is set once during class initialization
	 * and read only by its matching public method, where it tells ref.invoke which interface
	 * operation is meant.
	 */
	private static java.lang.reflect.Method $method_activate_0;

	private static java.lang.reflect.Method $method_activateDetailed_1;

	private static java.lang.reflect.Method $method_destroy_2;

	private static java.lang.reflect.Method $method_executeCheck_3;

	private static java.lang.reflect.Method $method_executeScriptTemplateByOtherSystem_4;

	private static java.lang.reflect.Method $method_executeTask_5;

	/**
	 * The three-argument executeTask overload. Overloads share a name, so only the separate Method
	 * and the separate hash passed to invoke tell them apart.
	 */
	private static java.lang.reflect.Method $method_executeTask_6;

	private static java.lang.reflect.Method $method_getDeviceKnowledgeLastupdate_7;

	private static java.lang.reflect.Method $method_getIpinfraDataStore_8;

	private static java.lang.reflect.Method $method_getNodeNameList_9;

	private static java.lang.reflect.Method $method_getTaskAgentModel_10;

	private static java.lang.reflect.Method $method_getTaskCount_11;

	private static java.lang.reflect.Method $method_getTaskIdList_12;

	private static java.lang.reflect.Method $method_getTaskValue_13;

	private static java.lang.reflect.Method $method_isAllowedForRemote_14;

	private static java.lang.reflect.Method $method_isContainPopupComment_15;

	private static java.lang.reflect.Method $method_load_16;

	private static java.lang.reflect.Method $method_subscribe_17;

	private static java.lang.reflect.Method $method_unload_18;

	private static java.lang.reflect.Method $method_unloadTask_19;

	/**
	 * The overload of unloadTask that takes a String[] and a DialogService, as opposed to the
	 * single-id one above.
	 */
	private static java.lang.reflect.Method $method_unloadTask_20;

	private static java.lang.reflect.Method $method_unsubscribe_21;

	private static java.lang.reflect.Method $method_writeServerOperationLog_22;

	/**
	 * Class caches used only while the static block runs. Each starts null and is filled by
	 * loadClass the first time a lookup needs it, so later lookups reuse the same Class instead of
	 * loading it again.
	 */
	static java.lang.Class taskSchedulerModelClass;

	static java.lang.Class stringClass;

	static java.lang.Class remotePublisherClass;

	static java.lang.Class taskListModelClass;

	static java.lang.Class dialogServiceClass;

	static java.lang.Class mapClass;

	/**
	 * Holds the Class for String[]. Class.forName resolves arrays only by their binary name, which
	 * is why the static block passes "[Ljava.lang.String;" for it.
	 */
	static java.lang.Class stringArrayClass;

	static java.lang.Class subjectClass;

	static java.lang.Class remoteSubscriberClass;

	static {
		// Every lookup uses the pattern "cache != null ? cache : (cache = loadClass(name))". The
		// parameter-type arrays must match the interface declarations exactly, because getMethod
		// matches on exact types and throws NoSuchMethodException otherwise.
		try {
			$method_activate_0 = (taskSchedulerModelClass != null ? taskSchedulerModelClass : (taskSchedulerModelClass = loadClass("voss.configurator.ui.model.TaskSchedulerModel"))).getMethod("activate", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
			$method_activateDetailed_1 = (taskSchedulerModelClass != null ? taskSchedulerModelClass : (taskSchedulerModelClass = loadClass("voss.configurator.ui.model.TaskSchedulerModel"))).getMethod("activateDetailed", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
			$method_destroy_2 = (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("destroy", new java.lang.Class[] {});
			$method_executeCheck_3 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("executeCheck", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), dialogServiceClass != null ? dialogServiceClass : (dialogServiceClass = loadClass("voss.configurator.ui.lib.DialogService"))});
			$method_executeScriptTemplateByOtherSystem_4 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("executeScriptTemplateByOtherSystem", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), dialogServiceClass != null ? dialogServiceClass : (dialogServiceClass = loadClass("voss.configurator.ui.lib.DialogService")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map"))});
			$method_executeTask_5 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("executeTask", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), dialogServiceClass != null ? dialogServiceClass : (dialogServiceClass = loadClass("voss.configurator.ui.lib.DialogService"))});
			// boolean.class names the primitive parameter of this overload; Boolean.class would
			// not match the interface signature and the lookup would fail.
			$method_executeTask_6 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("executeTask", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), dialogServiceClass != null ? dialogServiceClass : (dialogServiceClass = loadClass("voss.configurator.ui.lib.DialogService")), boolean.class});
			$method_getDeviceKnowledgeLastupdate_7 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("getDeviceKnowledgeLastupdate", new java.lang.Class[] {});
			$method_getIpinfraDataStore_8 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("getIpinfraDataStore", new java.lang.Class[] {});
			$method_getNodeNameList_9 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("getNodeNameList", new java.lang.Class[] {});
			$method_getTaskAgentModel_10 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("getTaskAgentModel", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
			$method_getTaskCount_11 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("getTaskCount", new java.lang.Class[] {});
			$method_getTaskIdList_12 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("getTaskIdList", new java.lang.Class[] {});
			// getTaskValue's first parameter is a String[], so the array Class is used here rather
			// than stringClass.
			$method_getTaskValue_13 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("getTaskValue", new java.lang.Class[] {stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
			$method_isAllowedForRemote_14 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("isAllowedForRemote", new java.lang.Class[] {subjectClass != null ? subjectClass : (subjectClass = loadClass("voss.configurator.aaa.Subject"))});
			$method_isContainPopupComment_15 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("isContainPopupComment", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
			$method_load_16 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("load", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), dialogServiceClass != null ? dialogServiceClass : (dialogServiceClass = loadClass("voss.configurator.ui.lib.DialogService"))});
			// subscribe and unsubscribe are looked up on RemotePublisher, both taking a
			// RemoteSubscriber, rather than on the task-model interfaces.
			$method_subscribe_17 = (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("subscribe", new java.lang.Class[] {remoteSubscriberClass != null ? remoteSubscriberClass : (remoteSubscriberClass = loadClass("voss.configurator.remote.RemoteSubscriber"))});
			$method_unload_18 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("unload", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
			$method_unloadTask_19 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("unloadTask", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
			$method_unloadTask_20 = (taskListModelClass != null ? taskListModelClass : (taskListModelClass = loadClass("voss.configurator.ui.model.TaskListModel"))).getMethod("unloadTask", new java.lang.Class[] {stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")), dialogServiceClass != null ? dialogServiceClass : (dialogServiceClass = loadClass("voss.configurator.ui.lib.DialogService"))});
			$method_unsubscribe_21 = (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("unsubscribe", new java.lang.Class[] {remoteSubscriberClass != null ? remoteSubscriberClass : (remoteSubscriberClass = loadClass("voss.configurator.remote.RemoteSubscriber"))});
			// Boolean.TYPE is the same Class object as boolean.class used for executeTask above,
			// so both forms select a primitive boolean parameter.
			$method_writeServerOperationLog_22 = (taskSchedulerModelClass != null ? taskSchedulerModelClass : (taskSchedulerModelClass = loadClass("voss.configurator.ui.model.TaskSchedulerModel"))).getMethod("writeServerOperationLog", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Boolean.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
		} catch (java.lang.NoSuchMethodException e) {
			// NoSuchMethodError is an Error, so it leaves the static initializer as is and the
			// class is left unusable. Any later attempt to use the stub class then fails with
			// NoClassDefFoundError instead of reaching a remote call.
			throw new java.lang.NoSuchMethodError("stub class initialization failed");
		}
	}

	// constructors
	public TaskScheduler_Stub(java.rmi.server.RemoteRef ref) {
		// RemoteStub keeps this reference in its protected field ref, which every method below
		// uses. The stub holds no other per-instance state.
		super(ref);
	}

	public boolean activate(java.lang.String id)
			throws java.rmi.RemoteException {
		try {
			// The last argument is the method hash the RMI runtime sends so the server can pick
			// the operation. It belongs to this exact signature, so the server side must expect
			// the same value.
			java.lang.Object $result = ref.invoke(this, $method_activate_0, new java.lang.Object[] {id}, -7848437027423861938L);
			// invoke returns an Object and primitive results come back boxed. The reply is
			// therefore cast to Boolean and then unboxed to match the boolean return type.
			return ((java.lang.Boolean) $result).booleanValue();
		} catch (java.lang.RuntimeException e) {
			// Rethrown as is so that it skips the generic wrapping below. The two specific catches
			// must stay ahead of the catch for Exception, or these exceptions would be wrapped
			// too.
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			// RemoteRef.invoke declares Exception, so any other checked exception is wrapped in
			// UnexpectedException, itself a RemoteException, to keep within this method's throws
			// clause.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns the AAAContext that the RMI runtime reads from the reply, cast back from Object. The
	 * id is the only argument sent.
	 */
	public voss.configurator.aaa.AAAContext activateDetailed(
			java.lang.String id) throws java.rmi.RemoteException {
		try {
			java.lang.Object $result = ref.invoke(this,
					$method_activateDetailed_1, new java.lang.Object[] { id },
					6204408059337546055L);
			return ((voss.configurator.aaa.AAAContext) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error. The static
	 * initializer cannot throw checked exceptions and its catch handles only
	 * NoSuchMethodException, so a missing class aborts initialization through this Error.
	 */
	static java.lang.Class loadClass(java.lang.String name) {
		try {
			return java.lang.Class.forName(name);
		} catch (java.lang.ClassNotFoundException ex) {
			throw new java.lang.NoClassDefFoundError(ex.getMessage());
		}
	}

	public void destroy() throws java.rmi.RemoteException {
		try {
			// destroy takes no arguments, so null is passed in place of an argument array. The
			// void result of invoke is ignored.
			ref.invoke(this, $method_destroy_2, null, 6818594404755407126L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * IllegalArgumentException is a RuntimeException, so when the server raises it, it leaves
	 * through the first catch below unchanged.
	 */
	public voss.configurator.document.CheckResult executeCheck(
			java.lang.String taskId,
			voss.configurator.ui.lib.DialogService dialogService)
			throws java.lang.IllegalArgumentException, java.rmi.RemoteException {
		try {
			java.lang.Object $result = ref.invoke(this, $method_executeCheck_3,
					new java.lang.Object[] { taskId, dialogService }, 2571449999042615957L);
			return ((voss.configurator.document.CheckResult) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The four arguments are sent in declaration order: templateId, dialogService, systemName and
	 * parameters. RMI marshals non-remote arguments by serialization, so the map and everything in
	 * it must be serializable.
	 */
	public voss.configurator.ui.model.TaskAgentModel executeScriptTemplateByOtherSystem(
			java.lang.String templateId,
			voss.configurator.ui.lib.DialogService dialogService,
			java.lang.String systemName, java.util.Map parameters) throws java.io.IOException,
			java.rmi.RemoteException,
			voss.configurator.aaa.AuthorizationFailedException,
			voss.configurator.aaa.IntegratedAAAException,
			voss.configurator.document.DocumentException,
			voss.configurator.document.telnet.MaxSessionException,
			LockFailedException {
		try {
			java.lang.Object $result = ref.invoke(this,
					$method_executeScriptTemplateByOtherSystem_4,
					new java.lang.Object[] { templateId, dialogService, systemName, parameters },
					-9110335663858200632L);
			return ((voss.configurator.ui.model.TaskAgentModel) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.io.IOException e) {
			throw e;
		} catch (voss.configurator.aaa.AuthorizationFailedException e) {
			throw e;
		} catch (voss.configurator.aaa.IntegratedAAAException e) {
			throw e;
		} catch (voss.configurator.document.DocumentException e) {
			throw e;
		} catch (LockFailedException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public voss.configurator.ui.model.TaskAgentModel executeTask(
			java.lang.String taskId,
			voss.configurator.ui.lib.DialogService dialogService)
			throws java.io.IOException, java.rmi.RemoteException,
			voss.configurator.aaa.AuthorizationFailedException,
			voss.configurator.document.DocumentException,
			voss.configurator.document.telnet.MaxSessionException,
			LockFailedException {
		try {
			// Sends only taskId and dialogService; the Method and hash select the two-argument
			// overload on the server.
			java.lang.Object $result = ref.invoke(this, $method_executeTask_5,
					new java.lang.Object[] { taskId, dialogService }, 1088759278202928834L);
			return ((voss.configurator.ui.model.TaskAgentModel) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.io.IOException e) {
			throw e;
		} catch (voss.configurator.aaa.AuthorizationFailedException e) {
			throw e;
		} catch (voss.configurator.document.DocumentException e) {
			throw e;
		} catch (LockFailedException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public voss.configurator.ui.model.TaskAgentModel executeTask(
			java.lang.String taskId,
			voss.configurator.ui.lib.DialogService dialogService, boolean flag)
			throws java.io.IOException, java.rmi.RemoteException,
			voss.configurator.aaa.AuthorizationFailedException,
			voss.configurator.document.DocumentException,
			voss.configurator.document.telnet.MaxSessionException,
			LockFailedException {
		try {
			// The three-argument overload, chosen on the server by its own Method and hash rather
			// than by the argument count alone.
			java.lang.Object $result = ref.invoke(this, $method_executeTask_6,
					new java.lang.Object[] { taskId, dialogService,
							flag ? Boolean.TRUE : Boolean.FALSE },
					7232952015492380374L);
			return ((voss.configurator.ui.model.TaskAgentModel) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.io.IOException e) {
			throw e;
		} catch (voss.configurator.aaa.AuthorizationFailedException e) {
			throw e;
		} catch (voss.configurator.document.DocumentException e) {
			throw e;
		} catch (LockFailedException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public java.lang.String getDeviceKnowledgeLastupdate()
			throws java.rmi.RemoteException {
		try {
			// No arguments, so null is sent; the reply is cast straight to String.
			java.lang.Object $result = ref.invoke(this,
					$method_getDeviceKnowledgeLastupdate_7, null,
					8551108124653693574L);
			return ((java.lang.String) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public voss.configurator.document.remote.RemoteIpinfraDataStore getIpinfraDataStore()
			throws java.rmi.RemoteException {
		try {
			// The returned object is whatever the server reply deserializes to, cast to
			// RemoteIpinfraDataStore. No further calls are made on it here.
			java.lang.Object $result = ref.invoke(this,
					$method_getIpinfraDataStore_8, null,
					-7284116842152810166L);
			return ((voss.configurator.document.remote.RemoteIpinfraDataStore) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public java.util.List getNodeNameList() throws java.rmi.RemoteException {
		try {
			// The reply is cast to a raw List. Element types are not checked at this point, so a
			// wrong element type would only show up where the elements are read.
			java.lang.Object $result = ref.invoke(this,
					$method_getNodeNameList_9, null, -4176997415490831633L);
			return ((java.util.List) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public voss.configurator.ui.model.TaskAgentModel getTaskAgentModel(
			java.lang.String taskId) throws java.rmi.RemoteException {
		try {
			java.lang.Object $result = ref.invoke(this,
					$method_getTaskAgentModel_10, new java.lang.Object[] { taskId },
					-2840263418207103898L);
			return ((voss.configurator.ui.model.TaskAgentModel) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public int getTaskCount() throws java.rmi.RemoteException {
		try {
			java.lang.Object $result = ref.invoke(this, $method_getTaskCount_11,
					null, 1369363869577211159L);
			// The count comes back as an Integer and is unboxed for the int return type.
			return ((java.lang.Integer) $result).intValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public java.util.List getTaskIdList() throws java.rmi.RemoteException {
		try {
			java.lang.Object $result = ref.invoke(this,
					$method_getTaskIdList_12, null, -8167130982981931806L);
			return ((java.util.List) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public java.lang.String[] getTaskValue(java.lang.String[] taskIds,
			java.lang.String key) throws java.rmi.RemoteException {
		try {
			// Sends the whole id array together with the key in a single call, and receives one
			// String[] back in the same reply.
			java.lang.Object $result = ref.invoke(this, $method_getTaskValue_13,
					new java.lang.Object[] { taskIds, key }, 3871272782762655029L);
			return ((java.lang.String[]) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public boolean isAllowedForRemote(voss.configurator.aaa.Subject subject)
			throws java.rmi.RemoteException {
		try {
			// The Subject is marshaled to the server as the only argument, and the Boolean reply
			// is unboxed.
			java.lang.Object $result = ref.invoke(this,
					$method_isAllowedForRemote_14, new java.lang.Object[] { subject },
					8390553478056390681L);
			return ((java.lang.Boolean) $result).booleanValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public boolean isContainPopupComment(java.lang.String taskId)
			throws java.rmi.RemoteException,
			voss.configurator.document.table.NotFoundRecordException {
		try {
			java.lang.Object $result = ref.invoke(this,
					$method_isContainPopupComment_15,
					new java.lang.Object[] { taskId }, -3866459355564842300L);
			return ((java.lang.Boolean) $result).booleanValue();
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (voss.configurator.document.table.NotFoundRecordException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public voss.configurator.ui.model.LoadResult load(java.lang.String fileName,
			voss.configurator.ui.lib.DialogService dialogService)
			throws java.io.IOException, java.rmi.RemoteException,
			voss.configurator.aaa.IntegratedAAAException {
		try {
			// Sends the file name and the dialog service together and casts the reply to
			// LoadResult.
			java.lang.Object $result = ref.invoke(this, $method_load_16,
					new java.lang.Object[] { fileName, dialogService }, 4394011107403581850L);
			return ((voss.configurator.ui.model.LoadResult) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.io.IOException e) {
			// Catching IOException also rethrows RemoteException unchanged, since RemoteException
			// is an IOException subclass.
			throw e;
		} catch (voss.configurator.aaa.IntegratedAAAException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public void subscribe(voss.configurator.remote.RemoteSubscriber subscriber)
			throws java.rmi.RemoteException {
		try {
			// The subscriber is passed as the only argument. Nothing is returned, so the result of
			// invoke is dropped.
			ref.invoke(this, $method_subscribe_17,
					new java.lang.Object[] { subscriber }, 5809613125285059232L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public voss.configurator.document.CheckResult unload(java.lang.String fileName)
			throws java.io.IOException, java.rmi.RemoteException,
			voss.configurator.aaa.IntegratedAAAException {
		try {
			// Sends only the file name, although the result comes back as a CheckResult just like
			// executeCheck.
			java.lang.Object $result = ref.invoke(this, $method_unload_18,
					new java.lang.Object[] { fileName }, 7437013382931868755L);
			return ((voss.configurator.document.CheckResult) $result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.io.IOException e) {
			throw e;
		} catch (voss.configurator.aaa.IntegratedAAAException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public void unloadTask(java.lang.String taskId)
			throws java.io.IOException, java.rmi.RemoteException,
			voss.configurator.aaa.AuthorizationFailedException,
			voss.configurator.document.table.NotFoundRecordException {
		try {
			// Single-id unloading. IOException, AuthorizationFailedException and
			// NotFoundRecordException each pass through unchanged.
			ref.invoke(this, $method_unloadTask_19,
					new java.lang.Object[] { taskId }, 5165633459001593514L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.io.IOException e) {
			throw e;
		} catch (voss.configurator.aaa.AuthorizationFailedException e) {
			throw e;
		} catch (voss.configurator.document.table.NotFoundRecordException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public void unloadTask(
			java.lang.String[] taskIds,
			voss.configurator.ui.lib.DialogService dialogService)
			throws java.rmi.RemoteException,
			voss.configurator.aaa.AuthorizationFailedException {
		try {
			// This overload declares only RemoteException and AuthorizationFailedException. Any
			// other checked exception raised on the server, including an IOException that is not a
			// RemoteException, is therefore wrapped in UnexpectedException.
			ref.invoke(this, $method_unloadTask_20,
					new java.lang.Object[] { taskIds, dialogService }, -2985370950108987606L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (voss.configurator.aaa.AuthorizationFailedException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public void unsubscribe(voss.configurator.remote.RemoteSubscriber subscriber)
			throws java.rmi.RemoteException {
		try {
			// Mirrors subscribe: the same subscriber type goes to the RemotePublisher operation
			// resolved in the static block.
			ref.invoke(this, $method_unsubscribe_21,
					new java.lang.Object[] { subscriber }, 2920912583079945303L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

	public void writeServerOperationLog(java.lang.String message, boolean success,
			java.lang.String detail) throws java.rmi.RemoteException {
		try {
			// The arguments go in declaration order: message, then success boxed to a Boolean
			// constant, then detail. The argument order must match the looked-up signature.
			ref.invoke(this,
					$method_writeServerOperationLog_22,
					new java.lang.Object[] { message,
							success ? Boolean.TRUE : Boolean.FALSE, detail },
					5282979723224326325L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}

}
