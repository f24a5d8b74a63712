/*
 * Client-side RMI proxy for a remote syslog publisher: each RemotePublisher call (destroy,
 * subscribe, unsubscribe) is sent through the inherited RemoteRef rather than run locally. The
 * static initializer resolves the three reflected Method objects once, when the class loads, and
 * every call passes its Method, its arguments and a fixed long to RemoteRef.invoke. Exceptions are
 * sorted so that callers only ever see runtime exceptions, RemoteException or UnexpectedException.
 */
package voss.configurator.server;

//---------------------------------------
// Syslog_Stub
//---------------------------------------

public final class Syslog_Stub
    extends java.rmi.server.RemoteStub 
    implements voss.configurator.ui.model.TaskAgentSyslogModel, java.rmi.Remote, voss.configurator.remote.RemotePublisher
{
  /**
   * Fixed so that a stub serialized on one side can be deserialized on the other while this value
   * matches.
   */
  private static final long serialVersionUID = 2;
  
  /**
   * Assigned once in the static initializer and only read afterwards, so every call reuses the
   * same Method instance.
   */
  private static java.lang.reflect.Method $method_destroy_0;
  private static java.lang.reflect.Method $method_subscribe_1;
  private static java.lang.reflect.Method $method_unsubscribe_2;
  
  /**
   * Lazy caches filled by the conditional expressions below, so each interface is looked up
   * through loadClass at most once.
   */
  static java.lang.Class remotePublisherClass;
  static java.lang.Class remoteSubscriberClass;
  
  static {
    // A missing method becomes NoSuchMethodError; as an Error it propagates out of class
    // initialization as is, and later uses of the class fail with NoClassDefFoundError.
    try {
      $method_destroy_0 = (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("destroy", new java.lang.Class[] {});
      $method_subscribe_1 = (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("subscribe", new java.lang.Class[] {remoteSubscriberClass != null ? remoteSubscriberClass : (remoteSubscriberClass = loadClass("voss.configurator.remote.RemoteSubscriber"))});
      $method_unsubscribe_2 = (remotePublisherClass != null ? remotePublisherClass : (remotePublisherClass = loadClass("voss.configurator.remote.RemotePublisher"))).getMethod("unsubscribe", new java.lang.Class[] {remoteSubscriberClass != null ? remoteSubscriberClass : (remoteSubscriberClass = loadClass("voss.configurator.remote.RemoteSubscriber"))});
    } catch (java.lang.NoSuchMethodException e) {
      throw new java.lang.NoSuchMethodError(
        "stub class initialization failed");
    }
  }
  
  //--------------------------------------
  // Constructors
  //--------------------------------------
  
  public Syslog_Stub(java.rmi.server.RemoteRef ref) {
    super(ref);
  }
  
  //--------------------------------------
  // Class initializer helper method
  //--------------------------------------
  
  static java.lang.Class loadClass(java.lang.String className) {
    // Wraps ClassNotFoundException in NoClassDefFoundError so the static initializer needs no
    // catch for it.
    try {
      return java.lang.Class.forName(className);
    } catch (java.lang.ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(
        e.getMessage());
    }
  }
  
  //--------------------------------------
  // Remote interface method implemetation
  //--------------------------------------
  
  public void destroy()
    throws java.rmi.RemoteException
  {
    try {
      // destroy takes no parameters, so null is passed as the argument array; the long is the
      // method hash RemoteRef.invoke sends to pick the method on the receiving side.
      ref.invoke(this, $method_destroy_0, null, 6818594404755407126L);
    } catch (java.lang.RuntimeException e) {
      // Runtime and remote exceptions are rethrown unchanged; any other checked exception is not
      // declared by the interface and is wrapped in UnexpectedException.
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException(
        "undeclared checked exception", e);
    }
  }
  
  public void subscribe(voss.configurator.remote.RemoteSubscriber $param_RemoteSubscriber_1)
    throws java.rmi.RemoteException
  {
    try {
      // The subscriber is the single element of the argument array and is marshalled with the
      // call.
      ref.invoke(this, $method_subscribe_1, new java.lang.Object[] {$param_RemoteSubscriber_1}, 5809613125285059232L);
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException(
        "undeclared checked exception", e);
    }
  }
  
  public void unsubscribe(voss.configurator.remote.RemoteSubscriber $param_RemoteSubscriber_1)
    throws java.rmi.RemoteException
  {
    try {
      ref.invoke(this, $method_unsubscribe_2, new java.lang.Object[] {$param_RemoteSubscriber_1}, 2920912583079945303L);
    } catch (java.lang.RuntimeException e) {
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException(
        "undeclared checked exception", e);
    }
  }
}
