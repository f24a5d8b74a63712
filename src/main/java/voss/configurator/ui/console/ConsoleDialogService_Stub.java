/*
 * Client-side RMI proxy for DialogService. Each of the two methods puts its single argument in an
 * array and passes it to RemoteRef.invoke, together with the matching reflected Method and a fixed
 * long, and the remote reference carries out the call. Runtime and remote exceptions are rethrown
 * unchanged. Any other checked exception is wrapped in UnexpectedException because the interface
 * declares only RemoteException.
 */
package voss.configurator.ui.console;

public final class ConsoleDialogService_Stub
    extends java.rmi.server.RemoteStub
    implements voss.configurator.ui.lib.DialogService, java.rmi.Remote
{
    private static final long serialVersionUID = 2;
    
    private static java.lang.reflect.Method $method_closeDialog_0;
    private static java.lang.reflect.Method $method_showDialog_1;
    
    static {
	// Both Method objects are looked up once when the class loads; if either is missing, loading
	// fails with NoSuchMethodError and the stub can't be used.
	try {
	    $method_closeDialog_0 = voss.configurator.ui.lib.DialogService.class.getMethod("closeDialog", new java.lang.Class[] {voss.configurator.ui.lib.DialogInformation.class});
	    $method_showDialog_1 = voss.configurator.ui.lib.DialogService.class.getMethod("showDialog", new java.lang.Class[] {voss.configurator.ui.lib.DialogInformation.class});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new java.lang.NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    // constructors
    public ConsoleDialogService_Stub(java.rmi.server.RemoteRef ref) {
	// The reference is kept in the inherited ref field, which every invoke below goes through.
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of closeDialog(DialogInformation)
    public void closeDialog(voss.configurator.ui.lib.DialogInformation $param_DialogInformation_1)
	throws java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, $method_closeDialog_0, new java.lang.Object[] {$param_DialogInformation_1}, -4570953472881272796L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of showDialog(DialogInformation)
    public voss.configurator.ui.lib.DialogResult showDialog(voss.configurator.ui.lib.DialogInformation $param_DialogInformation_1)
	throws java.rmi.RemoteException
    {
	try {
	    java.lang.Object $result = ref.invoke(this, $method_showDialog_1, new java.lang.Object[] {$param_DialogInformation_1}, 1624464439160305941L);
	    // invoke returns Object, so the result is cast back to DialogResult; a value of another
	    // type would throw ClassCastException here.
	    return ((voss.configurator.ui.lib.DialogResult) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
