/*
 * Client-side RMI stub for RemoteSubscriber that forwards notifyEvent through a RemoteRef. The
 * static initializer resolves the notifyEvent Method once, reusing cached Class objects. Each call
 * then passes that Method, the two arguments and the method hash to RemoteRef.invoke. Exceptions
 * are narrowed so that callers see only runtime exceptions or RemoteException, matching the
 * interface signature.
 */
package voss.configurator.server;

import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import voss.configurator.remote.RemoteSubscriber;

public final class TaskSchedulerTest_Stub extends RemoteStub implements RemoteSubscriber {
	private static final long serialVersionUID = 2;

	// method hash of notifyEvent
	private static final long notifyEventHash = -2015069523696723656L;

	/**
	 * Resolved once in the static block; if the lookup fails, the stub class cannot be initialized
	 * and a NoSuchMethodError is thrown.
	 */
	private static java.lang.reflect.Method notifyEventMethod;

	/**
	 * These Class fields are filled lazily by class$ the first time the static block needs them,
	 * and are reused afterwards.
	 */
	static java.lang.Class class$voss$configurator$remote$RemoteSubscriber;

	static java.lang.Class class$voss$configurator$remote$RemotePublisher;

	static java.lang.Class class$voss$configurator$remote$Event;

	static {
		try {
			notifyEventMethod = ((class$voss$configurator$remote$RemoteSubscriber != null) ? class$voss$configurator$remote$RemoteSubscriber : (class$voss$configurator$remote$RemoteSubscriber = class$("voss.configurator.remote.RemoteSubscriber"))).getMethod("notifyEvent", new Class[] { ((class$voss$configurator$remote$RemotePublisher != null) ? class$voss$configurator$remote$RemotePublisher : (class$voss$configurator$remote$RemotePublisher = class$("voss.configurator.remote.RemotePublisher"))), ((class$voss$configurator$remote$Event != null) ? class$voss$configurator$remote$Event : (class$voss$configurator$remote$Event = class$("voss.configurator.remote.Event"))) });
		} catch (java.lang.NoSuchMethodException e) {
			throw new java.lang.NoSuchMethodError("stub class initialization failed");
		}
	}

	/**
	 * ref is the remote reference that every notifyEvent call goes through.
	 */
	public TaskSchedulerTest_Stub(RemoteRef ref) {
		super(ref);
	}

	/**
	 * A ClassNotFoundException is turned into NoClassDefFoundError, which is unchecked and can
	 * therefore escape the static initializer.
	 */
	static java.lang.Class class$(String className) {
		try {
			return java.lang.Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	// void notifyEvent(RemotePublisher, Event)
	public void notifyEvent(voss.configurator.remote.RemotePublisher $param_RemotePublisher_1, voss.configurator.remote.Event $param_Event_2) throws java.rmi.RemoteException {
		// RuntimeException and RemoteException pass through unchanged; any other checked exception
		// is wrapped in UnexpectedException, because notifyEvent declares only RemoteException.
		try {
			ref.invoke(this, notifyEventMethod, new java.lang.Object[] { $param_RemotePublisher_1, $param_Event_2 }, notifyEventHash);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
}
