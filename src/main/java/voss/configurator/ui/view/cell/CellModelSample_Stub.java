/*
 * Acts as the client-side Java RMI stub for CellModel: each interface method forwards its call to
 * the remote object through the RemoteRef given to the constructor. A static initializer looks up
 * the reflective Method objects once, loading RemotePublisher, CellModel and RemoteSubscriber by
 * name and caching those Class objects in package-level fields. Each call passes the Method, the
 * boxed arguments and the per-method hash RMI uses to identify the operation to RemoteRef.invoke,
 * then unboxes or casts the result. Runtime and remote exceptions pass through unchanged, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package voss.configurator.ui.view.cell;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import voss.configurator.remote.RemoteSubscriber;
import voss.configurator.ui.model.cell.Block;
import voss.configurator.ui.model.cell.CellModel;
import voss.configurator.ui.model.cell.Script;

public final class CellModelSample_Stub
    extends RemoteStub
    implements CellModel
{
    /**
     * The fixed serialization ID lets stub instances sent between JVMs deserialize against this
     * class.
     */
    private static final long serialVersionUID = 2;

    /**
     * These handles are filled once by the static initializer and shared by every stub instance;
     * destroy, subscribe and unsubscribe are looked up on RemotePublisher, and the rest are looked
     * up on CellModel.
     */
    private static Method destroyMethod;

    private static Method getBlockMethod;

    private static Method getScriptMethod;

    private static Method getSizeOfBlockMethod;

    private static Method getSizeOfScriptMethod;

    private static Method isActiveMethod;

    private static Method subscribeMethod;

    private static Method unsubscribeMethod;

    /**
     * {@link voss.configurator.remote.RemotePublisher}
     *
     */
    static Class remotePublisherClass;

    /**
     * {@link voss.configurator.ui.model.cell.CellModel}
     *
     */
    static Class cellModelClass;

    /**
     * {@link voss.configurator.remote.RemoteSubscriber}
     *
     */
    static Class remoteSubscriberClass;
    /**
     * Each lookup reuses the Class already cached in its field, or else loads and caches it, so
     * each interface is loaded at most once.
     */
    static
    {
        try
        {
            destroyMethod = (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("destroy", new Class[]
                    { });
            getBlockMethod = (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).getMethod("getBlock", new Class[]
                    { Integer.TYPE });
            getScriptMethod = (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).getMethod("getScript", new Class[]
                    { Integer.TYPE, Integer.TYPE });
            getSizeOfBlockMethod = (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).getMethod("getSizeOfBlock", new Class[]
                    { });
            getSizeOfScriptMethod = (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).getMethod("getSizeOfScript", new Class[]
                    { Integer.TYPE });
            isActiveMethod = (cellModelClass != null ? cellModelClass : (cellModelClass = loadClass("voss.configurator.ui.model.cell.CellModel"))).getMethod("isActive", new Class[]
                    { });
            subscribeMethod = (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("subscribe", new Class[]
                    { remoteSubscriberClass != null ? remoteSubscriberClass : (remoteSubscriberClass = loadClass("voss.configurator.remote.RemoteSubscriber")) });
            unsubscribeMethod = (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("unsubscribe", new Class[]
                    { remoteSubscriberClass != null ? remoteSubscriberClass : (remoteSubscriberClass = loadClass("voss.configurator.remote.RemoteSubscriber")) });
        }
        catch(NoSuchMethodException e)
        {
            // If any method cannot be found, the class fails to initialize, and no stub of this
            // type can be created.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * RemoteStub keeps this reference as the ref field, which every call below uses.
     */
    public CellModelSample_Stub(final RemoteRef ref)
    {
        super(ref);
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it
     * can be called inside the static initializer, which catches only NoSuchMethodException.
     */
    static Class loadClass(final String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void destroy()
        throws RemoteException
    {
        try
        {
            // No arguments are sent, so the argument array is null, and the result is ignored
            // because destroy returns nothing.
            ref.invoke(this, destroyMethod, null, 6818594404755407126L);
        }
        catch(RuntimeException e)
        {
            // RuntimeException and RemoteException are rethrown before the general catch, so only
            // checked exceptions outside the declared RemoteException get wrapped; every method
            // below uses the same order.
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Block getBlock(final int index)
        throws RemoteException
    {
        try
        {
            // The int is boxed because invoke takes an Object array, and the returned object is
            // cast to Block, so a result of another type fails with ClassCastException.
            Object obj = ref.invoke(this, getBlockMethod, new Object[]
                    { new Integer(index) }, 1930215518866164783L);
            return (Block)obj;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Script getScript(final int blockIndex, final int scriptIndex)
        throws RemoteException
    {
        try
        {
            // The two boxed ints go in the same order as the getScript(int, int) signature looked
            // up above: block first, then script.
            Object obj = ref.invoke(this, getScriptMethod, new Object[]
                    { new Integer(blockIndex), new Integer(scriptIndex) }, 3910406283330400157L);
            return (Script)obj;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public int getSizeOfBlock()
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, getSizeOfBlockMethod, null, 5715912632689551524L);
            // The remote int comes back boxed as an Integer and is unboxed here.
            return ((Integer)obj).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public int getSizeOfScript(final int blockIndex)
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, getSizeOfScriptMethod, new Object[]
                    { new Integer(blockIndex) }, 9088033823160294145L);
            return ((Integer)obj).intValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean isActive()
        throws RemoteException
    {
        try
        {
            Object obj = ref.invoke(this, isActiveMethod, null, 4901387093983816235L);
            // The remote boolean comes back as a Boolean and is unboxed here.
            return ((Boolean)obj).booleanValue();
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void subscribe(final RemoteSubscriber rs)
        throws RemoteException
    {
        try
        {
            // The subscriber is the only argument, so it must be something RMI can marshal.
            ref.invoke(this, subscribeMethod, new Object[]
                    { rs }, 5809613125285059232L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void unsubscribe(final RemoteSubscriber rs)
        throws RemoteException
    {
        try
        {
            ref.invoke(this, unsubscribeMethod, new Object[]
                    { rs }, 2920912583079945303L);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
