/*
 * Client-side RMI stub that lets a caller drive a remote task agent through the TaskAgentModel and
 * CellModel methods as if it were a local object. The static initializer resolves, once per class
 * load, a reflective Method for each remote operation from the interface that declares it, and the
 * constructor stores the RemoteRef that carries the calls. Each public method packs its arguments
 * into an Object array, boxing any int, hands the cached Method and a fixed method hash to
 * ref.invoke, then casts or unboxes the returned Object. All methods share one exception rule:
 * runtime and remote exceptions pass through unchanged, and any other checked exception is wrapped
 * in UnexpectedException.
 */
package voss.configurator.ui.sample;

public final class TaskAgentModelSample_Stub
    extends java.rmi.server.RemoteStub
    implements voss.configurator.ui.model.TaskAgentModel, voss.configurator.ui.model.cell.CellModel
{
    /**
     * Fixed serialization version, so a stub serialized in one JVM deserializes against this class
     * in another; changing it breaks stub exchange with any peer that still holds the old value.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles for the remote operations, numbered in alphabetical order of method name.
     * Each is written once by the static initializer, before any instance can exist, and is passed
     * to ref.invoke so the remote reference knows which method is meant.
     */
    private static java.lang.reflect.Method $method_addMonitorDialogService_0;
    private static java.lang.reflect.Method $method_destroy_1;
    private static java.lang.reflect.Method $method_doAutoStep_2;
    private static java.lang.reflect.Method $method_doExit_3;
    private static java.lang.reflect.Method $method_doStep_4;
    private static java.lang.reflect.Method $method_doSuspend_5;
    private static java.lang.reflect.Method $method_getBlock_6;
    private static java.lang.reflect.Method $method_getScript_7;
    private static java.lang.reflect.Method $method_getSizeOfBlock_8;
    private static java.lang.reflect.Method $method_getSizeOfScript_9;
    private static java.lang.reflect.Method $method_getStatus_10;
    private static java.lang.reflect.Method $method_getSyslog_11;
    private static java.lang.reflect.Method $method_getTaskID_12;
    private static java.lang.reflect.Method $method_getTaskTitle_13;
    private static java.lang.reflect.Method $method_getTelnetResponseModel_14;
    private static java.lang.reflect.Method $method_isActive_15;
    private static java.lang.reflect.Method $method_removeMonitorDialogService_16;
    private static java.lang.reflect.Method $method_setDialogService_17;
    private static java.lang.reflect.Method $method_start_18;
    private static java.lang.reflect.Method $method_subscribe_19;
    private static java.lang.reflect.Method $method_unsubscribe_20;

    // Class instance variables
    static java.lang.Class dialogServiceClientClass;
    /**
     * Like the field above, these cache Class objects for the interfaces and parameter types used
     * in the static initializer. Each starts null and is set by the first expression that needs
     * it, so later lookups reuse the loaded Class instead of calling loadClass again.
     */
    static java.lang.Class monitorDialogServiceClass;
    static java.lang.Class remotePublisherClass;
    static java.lang.Class taskAgentModelClass;
    static java.lang.Class cellModelClass;
    static java.lang.Class dialogServiceClass;
    static java.lang.Class remoteSubscriberClass;
    
    static {
	// Resolution happens during class initialization, so a missing interface or method fails the
	// first use of the stub class rather than some later remote call.
	try {
	    // This is the first use of dialogServiceClientClass, so it is still null here and
	    // loadClass fills it. The setDialogService lookup further down finds it already set and
	    // reuses it. The parameter array must match the declared signature exactly, because
	    // getMethod matches on parameter types.
	    $method_addMonitorDialogService_0 
		= (dialogServiceClientClass != null ? dialogServiceClientClass : (dialogServiceClientClass = loadClass("voss.configurator.ui.model.DialogServiceClient"))).
		getMethod("addMonitorDialogService", 
			  new java.lang.Class[] { 
			      monitorDialogServiceClass != null ? monitorDialogServiceClass : (monitorDialogServiceClass = loadClass("voss.configurator.ui.lib.MonitorDialogService")) 
			  });
	    // destroy, subscribe and unsubscribe are looked up on RemotePublisher. An empty Class
	    // array selects the no-argument form of the method.
	    $method_destroy_1 
		= (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).
		getMethod("destroy", 
			  new java.lang.Class[] {  });
	    $method_doAutoStep_2 
		= (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).
		getMethod("doAutoStep", 
			  new java.lang.Class[] {  });
	    $method_doExit_3 
		= (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).
		getMethod("doExit", 
			  new java.lang.Class[] {  });
	    $method_doStep_4 
		= (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).
		getMethod("doStep", 
			  new java.lang.Class[] {  });
	    $method_doSuspend_5 
		= (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).
		getMethod("doSuspend", 
			  new java.lang.Class[] {  });
	    // The block and script operations and isActive are resolved on CellModel. Integer.TYPE
	    // names the primitive int parameter, so an Integer.class entry here would not find the
	    // method.
	    $method_getBlock_6 
		= (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).
		getMethod("getBlock", 
			  new java.lang.Class[] { 
			      java.lang.Integer.TYPE 
			  });
	    // getScript takes two int parameters, and both must be listed. Leaving one out makes
	    // getMethod throw NoSuchMethodException.
	    $method_getScript_7 
		= (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).
		getMethod("getScript", 
			  new java.lang.Class[] { 
			      java.lang.Integer.TYPE, 
			      java.lang.Integer.TYPE 
			  });
	    $method_getSizeOfBlock_8 
		= (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).
		getMethod("getSizeOfBlock", 
			  new java.lang.Class[] {  });
	    $method_getSizeOfScript_9 
		= (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).
		getMethod("getSizeOfScript", 
			  new java.lang.Class[] { 
			      java.lang.Integer.TYPE 
			  });
	    $method_getStatus_10 
		= (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).
		getMethod("getStatus", 
			  new java.lang.Class[] {  });
	    $method_getSyslog_11 
		= (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).
		getMethod("getSyslog", 
			  new java.lang.Class[] {  });
	    $method_getTaskID_12 
		= (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).
		getMethod("getTaskID", 
			  new java.lang.Class[] {  });
	    $method_getTaskTitle_13 
		= (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).
		getMethod("getTaskTitle", 
			  new java.lang.Class[] {  });
	    $method_getTelnetResponseModel_14 
		= (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).
		getMethod("getTelnetResponseModel", 
			  new java.lang.Class[] {  });
	    $method_isActive_15 
		= (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).
		getMethod("isActive", 
			  new java.lang.Class[] {  });
	    // Unlike addMonitorDialogService, which is resolved on DialogServiceClient, this one is
	    // resolved on TaskAgentModel. Each lookup names the class whose getMethod must find it.
	    $method_removeMonitorDialogService_16 
		= (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).
		getMethod("removeMonitorDialogService", 
			  new java.lang.Class[] { 
			      monitorDialogServiceClass != null ? monitorDialogServiceClass : (monitorDialogServiceClass = loadClass("voss.configurator.ui.lib.MonitorDialogService")) 
			  });
	    // setDialogService is resolved on DialogServiceClient and takes a DialogService. That
	    // Class is loaded here for the first time.
	    $method_setDialogService_17 
		= (dialogServiceClientClass != null ? dialogServiceClientClass : (dialogServiceClientClass = loadClass("voss.configurator.ui.model.DialogServiceClient"))).
		getMethod("setDialogService", 
			  new java.lang.Class[] { 
			      dialogServiceClass != null ? dialogServiceClass : (dialogServiceClass = loadClass("voss.configurator.ui.lib.DialogService")) 
			  });
	    $method_start_18 
		= (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).
		getMethod("start", 
			  new java.lang.Class[] {  });
	    // The RemoteSubscriber Class loaded here is cached and reused by the unsubscribe lookup
	    // just below.
	    $method_subscribe_19 
		= (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).
		getMethod("subscribe", 
			  new java.lang.Class[] { 
			      remoteSubscriberClass != null ? remoteSubscriberClass : (remoteSubscriberClass = loadClass("voss.configurator.remote.RemoteSubscriber")) 
			  });
	    $method_unsubscribe_20 
		= (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).
		getMethod("unsubscribe", 
			  new java.lang.Class[] { 
			      remoteSubscriberClass != null ? remoteSubscriberClass : (remoteSubscriberClass = loadClass("voss.configurator.remote.RemoteSubscriber")) 
			  });
	} catch (java.lang.NoSuchMethodException $e) {
	    // Because NoSuchMethodError is an Error, it leaves the static initializer as is and the
	    // class is marked as failed. Later uses of the class then get NoClassDefFoundError. Class
	    // lookup failures from loadClass are already Errors, so this catch does not see them.
	    throw new java.lang.NoSuchMethodError("stub class initialization failed");
	}
    }
    /**
     * RemoteStub keeps the given RemoteRef in the inherited ref field, which every method below
     * uses to reach the server object.
     */
    public TaskAgentModelSample_Stub(java.rmi.server.RemoteRef $ref) {
	super($ref);
    }
    /**
     * The listener goes to the server as the only element of the argument array. Whether it
     * travels as a copy or as a remote reference follows RMI marshalling rules for its type, not
     * anything in this stub.
     */
    public void addMonitorDialogService(voss.configurator.ui.lib.MonitorDialogService $p0) throws java.rmi.RemoteException {
	try {
	    // The long is the method hash the server side uses to select the operation, so it must
	    // stay paired with this Method. The same try/catch shape repeats in every method below.
	    ref.invoke(this, $method_addMonitorDialogService_0, 
			   new java.lang.Object[] {
			       $p0
			   }, 
			   434527714215436500L);
	} catch (java.lang.RuntimeException $e) {
	    // Unchecked exceptions, whether raised locally or rethrown from the server, reach the
	    // caller unchanged.
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    // RemoteException is declared by this method, so communication failures pass through as
	    // they are.
	    throw $e;
	} catch (java.lang.Exception $e) {
	    // No other checked exception fits this signature, so it is wrapped with the original as
	    // its cause. These catches must stay in this order, because Exception would also match the
	    // two cases above.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    // Load a class by name, turning a missing class into NoClassDefFoundError.
    static java.lang.Class loadClass(final String className) {
        try {
            // Class.forName with one argument uses the class loader that defined this stub class.
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            // Only the message of the ClassNotFoundException is kept, not the exception itself as
            // a cause.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * null stands in for the argument array because destroy has no parameters. Nothing comes back
     * except possible exceptions.
     */
    public void destroy() throws java.rmi.RemoteException {
	try {
	    ref.invoke(this, $method_destroy_1, null, 6818594404755407126L);
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * The remote boolean arrives boxed as a Boolean and is unboxed here. For example, a server
     * result of true comes back as Boolean.TRUE and this method returns true.
     */
    public boolean doAutoStep() throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_doAutoStep_2, null, 6597823926335477700L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * A void call with no arguments: the result of invoke is ignored and only exceptions carry
     * information back.
     */
    public void doExit() throws java.rmi.RemoteException {
	try {
	    ref.invoke(this, $method_doExit_3, null, 4395789634684519539L);
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * Same boxing path as doAutoStep, but with its own Method and hash. Swapping the pair with
     * doAutoStep's would make the server run the other operation.
     */
    public boolean doStep() throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_doStep_4, null, -5757035317659600210L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * Like doExit, this sends no arguments and reads no result.
     */
    public void doSuspend() throws java.rmi.RemoteException {
	try {
	    ref.invoke(this, $method_doSuspend_5, null, 8960705454709655199L);
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * The argument array holds only objects, so the int index is boxed first. For example,
     * getBlock(3) sends new Integer(3) and casts the reply to Block.
     */
    public voss.configurator.ui.model.cell.Block getBlock(int $p0) throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getBlock_6, 
			   new java.lang.Object[] {
			       new java.lang.Integer($p0)
			   }, 
			   1930215518866164783L);
	    return (voss.configurator.ui.model.cell.Block) $result;
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * Both ints are boxed in parameter order, so getScript(1, 4) sends {1, 4}. That order must
     * match the int, int signature resolved in the static initializer.
     */
    public voss.configurator.ui.model.cell.Script getScript(int $p0, int $p1) throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getScript_7, 
			   new java.lang.Object[] {
			       new java.lang.Integer($p0), 
			       new java.lang.Integer($p1)
			   }, 
			   3910406283330400157L);
	    return (voss.configurator.ui.model.cell.Script) $result;
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * The count arrives as an Integer and is unboxed to the primitive int return value.
     */
    public int getSizeOfBlock() throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getSizeOfBlock_8, null, 5715912632689551524L);
	    return ((java.lang.Integer) $result).intValue();
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * This method both boxes an int argument and unboxes an int result. For example,
     * getSizeOfScript(2) sends new Integer(2) and returns the intValue of the reply.
     */
    public int getSizeOfScript(int $p0) throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getSizeOfScript_9, 
			   new java.lang.Object[] {
			       new java.lang.Integer($p0)
			   }, 
			   9088033823160294145L);
	    return ((java.lang.Integer) $result).intValue();
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * The status code is unboxed from the Integer the server returns.
     */
    public int getStatus() throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getStatus_10, null, 5311013277333051704L);
	    return ((java.lang.Integer) $result).intValue();
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * Whatever object the server returns is cast to TaskAgentSyslogModel. A reply of another type
     * fails here with ClassCastException, which is a RuntimeException and so passes straight out.
     */
    public voss.configurator.ui.model.TaskAgentSyslogModel getSyslog() throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getSyslog_11, null, -1879560910245860060L);
	    return (voss.configurator.ui.model.TaskAgentSyslogModel) $result;
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * The task ID comes back as a String cast, with no conversion in between.
     */
    public java.lang.String getTaskID() throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getTaskID_12, null, 3995362375840528697L);
	    return (java.lang.String) $result;
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * Same pattern as getTaskID, but with its own Method and hash.
     */
    public java.lang.String getTaskTitle() throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getTaskTitle_13, null, 6972029358834791147L);
	    return (java.lang.String) $result;
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * The reply is cast to TaskAgentTelnetResponseModel in the same way getSyslog casts its own
     * model.
     */
    public voss.configurator.ui.model.TaskAgentTelnetResponseModel getTelnetResponseModel() throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_getTelnetResponseModel_14, null, -8034041683327293481L);
	    return (voss.configurator.ui.model.TaskAgentTelnetResponseModel) $result;
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * Unboxed from Boolean just like doAutoStep and doStep.
     */
    public boolean isActive() throws java.rmi.RemoteException {
	try {
	    java.lang.Object $result =
		ref.invoke(this, $method_isActive_15, null, 4901387093983816235L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * Mirrors addMonitorDialogService, but uses a different Method and hash, so the server treats
     * it as a separate operation.
     */
    public void removeMonitorDialogService(voss.configurator.ui.lib.MonitorDialogService $p0) throws java.rmi.RemoteException {
	try {
	    ref.invoke(this, $method_removeMonitorDialogService_16, 
			   new java.lang.Object[] {
			       $p0
			   }, 
			   -228720194463050797L);
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * The DialogService argument is marshalled under the same rules as the listener passed to
     * addMonitorDialogService.
     */
    public void setDialogService(voss.configurator.ui.lib.DialogService $p0) throws java.rmi.RemoteException {
	try {
	    ref.invoke(this, $method_setDialogService_17, 
			   new java.lang.Object[] {
			       $p0
			   }, 
			   -6629511215996993155L);
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * No arguments and no result. Any failure on the server shows up only through the exception
     * rules below.
     */
    public void start() throws java.rmi.RemoteException {
	try {
	    ref.invoke(this, $method_start_18, null, -8025343665958530775L);
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * The subscriber is sent as the only argument. How the server later reaches it depends on how
     * RMI marshals its type.
     */
    public void subscribe(voss.configurator.remote.RemoteSubscriber $p0) throws java.rmi.RemoteException {
	try {
	    ref.invoke(this, $method_subscribe_19, 
			   new java.lang.Object[] {
			       $p0
			   }, 
			   5809613125285059232L);
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

    /**
     * Uses the same argument layout as subscribe, but with its own Method and hash.
     */
    public void unsubscribe(voss.configurator.remote.RemoteSubscriber $p0) throws java.rmi.RemoteException {
	try {
	    ref.invoke(this, $method_unsubscribe_20, 
			   new java.lang.Object[] {
			       $p0
			   }, 
			   2920912583079945303L);
	} catch (java.lang.RuntimeException $e) {
	    throw $e;
	} catch (java.rmi.RemoteException $e) {
	    throw $e;
	} catch (java.lang.Exception $e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", $e);
	}
    }

}
