/*
 * Client-side proxy that forwards every call on the task-agent, cell, dialog and publisher
 * interfaces to a remote object through the RemoteRef it was built with. A static initializer
 * resolves each interface method once by reflection into a static Method field, loading each
 * declaring interface class only once through cached Class fields; if any class or method is
 * missing, class initialization fails and the stub cannot be used. Each stub method passes its
 * Method, its arguments boxed into an Object array (or null when there are none) and a fixed
 * operation hash to ref.invoke, then casts or unboxes the reply. Exceptions are mapped so that
 * callers only ever see RuntimeException or RemoteException. The stub keeps no per-call state
 * beyond the inherited reference, so any ordering rules between calls such as start, doStep and
 * doExit belong to the remote implementation, not to this class.
 */
package voss.configurator.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import voss.configurator.remote.RemotePublisher;
import voss.configurator.remote.RemoteSubscriber;
import voss.configurator.ui.lib.DialogInformation;
import voss.configurator.ui.lib.DialogResult;
import voss.configurator.ui.lib.DialogService;
import voss.configurator.ui.lib.MonitorDialogService;
import voss.configurator.ui.model.TaskAgentModel;
import voss.configurator.ui.model.TaskAgentSyslogModel;
import voss.configurator.ui.model.TaskAgentTelnetResponseModel;
import voss.configurator.ui.model.cell.Block;
import voss.configurator.ui.model.cell.CellModel;
import voss.configurator.ui.model.cell.Script;

public final class TaskAgent_Stub
    extends RemoteStub
    implements TaskAgentModel, CellModel, DialogService, Remote, RemotePublisher {
    
    /**
     * Fixed so that stub instances serialized on one side and read on the other agree on the class
     * version; RemoteStub instances travel by serialization when passed between virtual machines.
     */
    private static final long serialVersionUID = 2;
    /**
     * Reflected interface methods, filled once by the static initializer and handed to ref.invoke;
     * each must describe the same signature that its stub method's operation hash stands for, or
     * the remote side will not dispatch the call correctly.
     */
    private static java.lang.reflect.Method addMonitorDialogServiceMethod;
    private static java.lang.reflect.Method closeDialogMethod;
    private static java.lang.reflect.Method destroyMethod;
    private static java.lang.reflect.Method doAutoStepMethod;
    private static java.lang.reflect.Method doExitMethod;
    private static java.lang.reflect.Method doStepMethod;
    private static java.lang.reflect.Method doSuspendMethod;
    private static java.lang.reflect.Method getBlockMethod;
    private static java.lang.reflect.Method getScriptMethod;
    private static java.lang.reflect.Method getSizeOfBlockMethod;
    private static java.lang.reflect.Method getSizeOfScriptMethod;
    private static java.lang.reflect.Method getStatusMethod;
    private static java.lang.reflect.Method getSyslogMethod;
    private static java.lang.reflect.Method getTaskIDMethod;
    private static java.lang.reflect.Method getTaskTitleMethod;
    private static java.lang.reflect.Method getTelnetResponseModelMethod;
    private static java.lang.reflect.Method isActiveMethod;
    private static java.lang.reflect.Method removeMonitorDialogServiceMethod;
    private static java.lang.reflect.Method setDialogServiceMethod;
    private static java.lang.reflect.Method showDialogMethod;
    private static java.lang.reflect.Method startMethod;
    private static java.lang.reflect.Method subscribeMethod;
    private static java.lang.reflect.Method unsubscribeMethod;
    /**
     * Interface classes cached by the static initializer so each is loaded through loadClass at
     * most once; each stays null until its first use, which is why every lookup below tests for
     * null before loading.
     */
    static java.lang.Class dialogServiceClientClass;
    static java.lang.Class monitorDialogServiceClass;
    static java.lang.Class dialogServiceClass;
    static java.lang.Class dialogInformationClass;
    static java.lang.Class remotePublisherClass;
    static java.lang.Class taskAgentModelClass;
    static java.lang.Class cellModelClass;
    static java.lang.Class remoteSubscriberClass;
    
    static {
      // Every stub method depends on these fields being set, so any lookup failure here aborts
      // class initialization rather than leaving a field null.
      try {
        // Resolved on DialogServiceClient, not on TaskAgentModel, so the reflected Method's
        // declaring class is DialogServiceClient; the parameter type must be exactly
        // MonitorDialogService for getMethod to match.
        addMonitorDialogServiceMethod =
          (dialogServiceClientClass != null ? dialogServiceClientClass : (dialogServiceClientClass = loadClass("voss.configurator.ui.model.DialogServiceClient"))).getMethod("addMonitorDialogService", new Class[] {
          (monitorDialogServiceClass != null ? monitorDialogServiceClass : (monitorDialogServiceClass = loadClass("voss.configurator.ui.lib.MonitorDialogService")))});
        closeDialogMethod =
          (dialogServiceClass != null ? dialogServiceClass : (dialogServiceClass = loadClass("voss.configurator.ui.lib.DialogService"))).getMethod("closeDialog", new Class[] {
          (dialogInformationClass != null ? dialogInformationClass : (dialogInformationClass = loadClass("voss.configurator.ui.lib.DialogInformation")))});
        destroyMethod =
          (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("destroy", new Class[] {
        });
        // No-argument lookups pass an empty Class array, which getMethod treats as a request for
        // the overload that takes no parameters.
        doAutoStepMethod =
          (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).getMethod("doAutoStep", new Class[] {
        });
        doExitMethod =
          (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).getMethod("doExit", new Class[] {
        });
        doStepMethod =
          (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).getMethod("doStep", new Class[] {
        });
        doSuspendMethod =
          (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).getMethod("doSuspend", new Class[] {
        });
        // Integer.TYPE is the primitive int class, so this matches getBlock(int); passing
        // Integer.class instead would find no such method and end initialization with an error.
        getBlockMethod =
          (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).getMethod("getBlock", new Class[] {
          Integer.TYPE});
        // Both parameter types are primitive int and are listed in declaration order, since
        // getMethod matches parameter types by position.
        getScriptMethod =
          (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).getMethod("getScript", new Class[] {
          Integer.TYPE, Integer.TYPE});
        getSizeOfBlockMethod =
          (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).getMethod("getSizeOfBlock", new Class[] {
        });
        getSizeOfScriptMethod =
          (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).getMethod("getSizeOfScript", new Class[] {
          Integer.TYPE});
        getStatusMethod =
          (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).getMethod("getStatus", new Class[] {
        });
        getSyslogMethod =
          (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).getMethod("getSyslog", new Class[] {
        });
        getTaskIDMethod =
          (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).getMethod("getTaskID", new Class[] {
        });
        getTaskTitleMethod =
          (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).getMethod("getTaskTitle", new Class[] {
        });
        getTelnetResponseModelMethod =
          (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).getMethod("getTelnetResponseModel", new Class[] {
        });
        isActiveMethod =
          (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).getMethod("isActive", new Class[] {
        });
        // Resolved on TaskAgentModel, while the matching add method above is resolved on
        // DialogServiceClient; each Method keeps the declaring class used here.
        removeMonitorDialogServiceMethod =
          (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).getMethod("removeMonitorDialogService", new Class[] {
          (monitorDialogServiceClass != null ? monitorDialogServiceClass : (monitorDialogServiceClass = loadClass("voss.configurator.ui.lib.MonitorDialogService")))});
        // Looked up with DialogService as the parameter type, the same interface this stub itself
        // implements, so a DialogService stub can be passed straight through.
        setDialogServiceMethod =
          (dialogServiceClientClass != null ? dialogServiceClientClass : (dialogServiceClientClass = loadClass("voss.configurator.ui.model.DialogServiceClient"))).getMethod("setDialogService", new Class[] {
          (dialogServiceClass != null ? dialogServiceClass : (dialogServiceClass = loadClass("voss.configurator.ui.lib.DialogService")))});
        showDialogMethod =
          (dialogServiceClass != null ? dialogServiceClass : (dialogServiceClass = loadClass("voss.configurator.ui.lib.DialogService"))).getMethod("showDialog", new Class[] {
          (dialogInformationClass != null ? dialogInformationClass : (dialogInformationClass = loadClass("voss.configurator.ui.lib.DialogInformation")))});
        startMethod =
          (taskAgentModelClass != null ? taskAgentModelClass : (taskAgentModelClass = loadClass("voss.configurator.ui.model.TaskAgentModel"))).getMethod("start", new Class[] {
        });
        subscribeMethod =
          (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("subscribe", new Class[] {
          (remoteSubscriberClass != null ? remoteSubscriberClass : (remoteSubscriberClass = loadClass("voss.configurator.remote.RemoteSubscriber")))});
        unsubscribeMethod =
          (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("unsubscribe", new Class[] {
          (remoteSubscriberClass != null ? remoteSubscriberClass : (remoteSubscriberClass = loadClass("voss.configurator.remote.RemoteSubscriber")))});
      } catch (NoSuchMethodException e) {
        // Errors thrown from a static initializer leave the class unusable, so every later attempt
        // to use this stub fails instead of reaching a null Method field.
        throw new NoSuchMethodError(
          "stub class initialization failed");
      }
    }
    
    
    // constructors
    public TaskAgent_Stub(RemoteRef ref) {
        // The reference is stored in RemoteObject's inherited ref field, which every stub method
        // below uses for its remote call.
        super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of addMonitorDialogService(MonitorDialogService)
    public void addMonitorDialogService(MonitorDialogService $param_MonitorDialogService_1)
        throws
            RemoteException {
        try {
            // The long constant is the operation hash that RemoteRef.invoke sends to identify the
            // method on the remote side; it must stay paired with addMonitorDialogServiceMethod.
            ref.invoke(this, addMonitorDialogServiceMethod, new Object[] {
                    $param_MonitorDialogService_1}, 434527714215436500L);
        } catch (RuntimeException e) {
            // Runtime failures raised by the remote call or by marshalling pass through unchanged,
            // as does any RemoteException on the next clause.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception cannot be declared by this signature, so it is wrapped
            // in UnexpectedException, itself a RemoteException, keeping the throws clause limited
            // to RemoteException for every stub method.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Loads a class by name for the static initializer, converting the checked
     * ClassNotFoundException into an Error, because a static initializer cannot throw checked
     * exceptions.
     */
    static java.lang.Class loadClass(String s){
      try {
        return java.lang.Class.forName(s);
      } catch (java.lang.ClassNotFoundException e) {
        // Only the message of the original exception is kept; its stack trace is not attached to
        // the new Error.
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    }
    
    // implementation of closeDialog(DialogInformation)
    public void closeDialog(DialogInformation $param_DialogInformation_1)
        throws
            RemoteException {
        try {
            // The DialogInformation argument is marshalled to the remote side, so it must be
            // serializable or itself a remote object.
            ref.invoke(this, closeDialogMethod, new Object[] {
                    $param_DialogInformation_1}, -4570953472881272796L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of destroy()
    public void destroy()
        throws
            RemoteException {
        try {
            // Passing null instead of an empty array is how a call with no arguments is sent
            // through RemoteRef.invoke.
            ref.invoke(this, destroyMethod, null, 6818594404755407126L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of doAutoStep()
    public boolean doAutoStep()
        throws
            RemoteException {
        try {
            Object $result = ref.invoke(this, doAutoStepMethod, null, 6597823926335477700L);
            // A boolean result comes back boxed as a Boolean from invoke and is unboxed here;
            // doStep and isActive follow the same path.
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of doExit()
    public void doExit()
        throws
            RemoteException {
        try {
            // Void methods ignore the value invoke returns; only exceptions report failure to the
            // caller.
            ref.invoke(this, doExitMethod, null, 4395789634684519539L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of doStep()
    public boolean doStep()
        throws
            RemoteException {
        try {
            Object $result = ref.invoke(this, doStepMethod, null, -5757035317659600210L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of doSuspend()
    public void doSuspend()
        throws
            RemoteException {
        try {
            ref.invoke(this, doSuspendMethod, null, 8960705454709655199L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getBlock(int)
    public Block getBlock(int $param_int_1)
        throws
            RemoteException {
        try {
            // The int argument is boxed because invoke takes an Object array; the remote side
            // unboxes it to match the Integer.TYPE parameter found for getBlockMethod.
            Object $result = ref.invoke(this, getBlockMethod, new Object[] {
                    new Integer($param_int_1)}, 1930215518866164783L);
            return ((Block) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getScript(int, int)
    public Script getScript(int $param_int_1, int $param_int_2)
        throws
            RemoteException {
        try {
            // Arguments go in parameter order, first then second int, because the remote side
            // applies the array positionally against the getScript(int, int) signature.
            Object $result = ref.invoke(this, getScriptMethod, new Object[] {
                    new Integer($param_int_1),
                    new Integer($param_int_2)}, 3910406283330400157L);
            return ((Script) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getSizeOfBlock()
    public int getSizeOfBlock()
        throws
            RemoteException {
        try {
            Object $result = ref.invoke(this, getSizeOfBlockMethod, null, 5715912632689551524L);
            // An int result arrives boxed as an Integer and is unboxed here, so getSizeOfBlock,
            // getSizeOfScript and getStatus all follow this path.
            return ((Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getSizeOfScript(int)
    public int getSizeOfScript(int $param_int_1)
        throws
            RemoteException {
        try {
            Object $result = ref.invoke(this, getSizeOfScriptMethod, new Object[] {
                    new Integer($param_int_1)}, 9088033823160294145L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getStatus()
    public int getStatus()
        throws
            RemoteException {
        try {
            Object $result = ref.invoke(this, getStatusMethod, null, 5311013277333051704L);
            // The status is returned exactly as the remote side produced it; this stub attaches no
            // meaning to the code.
            return ((Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getSyslog()
    public TaskAgentSyslogModel getSyslog()
        throws
            RemoteException {
        try {
            Object $result = ref.invoke(this, getSyslogMethod, null, -1879560910245860060L);
            // A result of any other type throws ClassCastException, which the RuntimeException
            // clause below rethrows unchanged rather than wrapping it.
            return ((TaskAgentSyslogModel) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getTaskID()
    public String getTaskID()
        throws
            RemoteException {
        try {
            Object $result = ref.invoke(this, getTaskIDMethod, null, 3995362375840528697L);
            // A null reply casts to null without error and is returned as-is; the same holds for
            // getTaskTitle.
            return ((String) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getTaskTitle()
    public String getTaskTitle()
        throws
            RemoteException {
        try {
            Object $result = ref.invoke(this, getTaskTitleMethod, null, 6972029358834791147L);
            return ((String) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of getTelnetResponseModel()
    public TaskAgentTelnetResponseModel getTelnetResponseModel()
        throws
            RemoteException {
        try {
            // The returned model arrives either as a serialized copy or, if the remote side
            // exported it, as another stub; in both cases only the cast to the interface is done
            // here.
            Object $result = ref.invoke(this, getTelnetResponseModelMethod, null, -8034041683327293481L);
            return ((TaskAgentTelnetResponseModel) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of isActive()
    public boolean isActive()
        throws
            RemoteException {
        try {
            Object $result = ref.invoke(this, isActiveMethod, null, 4901387093983816235L);
            // The reply is unboxed the same way as the doAutoStep result.
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of removeMonitorDialogService(MonitorDialogService)
    public void removeMonitorDialogService(MonitorDialogService $param_MonitorDialogService_1)
        throws
            RemoteException {
        try {
            // Removal is sent through the same marshalling path as addMonitorDialogService, so the
            // remote side receives the argument in the same form it received when the service was
            // added.
            ref.invoke(this, removeMonitorDialogServiceMethod, new Object[] {
                    $param_MonitorDialogService_1}, -228720194463050797L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of setDialogService(DialogService)
    public void setDialogService(DialogService $param_DialogService_1)
        throws
            RemoteException {
        try {
            // Hands a DialogService to the remote side; if the argument is an exported remote
            // object such as another stub, RMI sends a reference so the remote side can call back
            // into it.
            ref.invoke(this, setDialogServiceMethod, new Object[] {
                    $param_DialogService_1}, -6629511215996993155L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of showDialog(DialogInformation)
    public DialogResult showDialog(DialogInformation $param_DialogInformation_1)
        throws
            RemoteException {
        try {
            // invoke blocks until the remote side replies, so this call does not return until the
            // remote showDialog returns its DialogResult.
            Object $result = ref.invoke(this, showDialogMethod, new Object[] {
                    $param_DialogInformation_1}, 1624464439160305941L);
            return ((DialogResult) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of start()
    public void start()
        throws
            RemoteException {
        try {
            // Only the request is sent; the stub does not check whether the task is already
            // running, and any such rule is enforced remotely.
            ref.invoke(this, startMethod, null, -8025343665958530775L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of subscribe(RemoteSubscriber)
    public void subscribe(RemoteSubscriber $param_RemoteSubscriber_1)
        throws
            RemoteException {
        try {
            // If the subscriber is an exported remote object, RMI sends its stub so the publisher
            // can call back; a plain serializable subscriber would arrive as a copy instead.
            ref.invoke(this, subscribeMethod, new Object[] {
                    $param_RemoteSubscriber_1}, 5809613125285059232L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // implementation of unsubscribe(RemoteSubscriber)
    public void unsubscribe(RemoteSubscriber $param_RemoteSubscriber_1)
        throws
            RemoteException {
        try {
            // Uses the same argument marshalling as subscribe, so a subscriber should be passed
            // here in the same form it was subscribed with.
            ref.invoke(this, unsubscribeMethod, new Object[] {
                    $param_RemoteSubscriber_1}, 2920912583079945303L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
}
