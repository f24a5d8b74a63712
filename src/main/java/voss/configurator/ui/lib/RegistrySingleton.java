/*
 * Keeps the RMI registry port in a static field. It starts at the standard registry port, 1099,
 * until setRegistoryPort changes it.
 */
package voss.configurator.ui.lib;

import java.rmi.registry.Registry;

/**
 * クライアント側で使用するRMIレジストリのポートを保持する。
 */
public class RegistrySingleton {

	private static int port_ = Registry.REGISTRY_PORT;

	private RegistrySingleton() {
	}

	/**
	 * レジストリのポートを設定する。
	 */
	public static synchronized void setRegistoryPort(int port) {
		port_ = port;
	}
}
