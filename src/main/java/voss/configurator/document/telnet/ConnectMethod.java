/*
 * One way to open a raw IOStream to a device. The flag says whether the session limit should be
 * checked.
 */
package voss.configurator.document.telnet;

import java.io.IOException;

import voss.configurator.telnet.IOStream;

public interface ConnectMethod {
	public IOStream connect(boolean isCheckSessionMax) throws BackupConnectException, IOException;

	/**
	 * @return このConnectMethodにおける上限セッション数を取得する。
	 * ただし、この接続のみでの制限の場合のみ適用されるため注意。
	 */
	public Integer getMaxSession();
}
