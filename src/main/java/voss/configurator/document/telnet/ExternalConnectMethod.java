/*
 * Connects by running an external program and using the ExecuteIOStream over it as the raw stream.
 * The arguments are, in order, the IP address, device name, OS name, OS version and vendor name.
 * The reported session limit is null.
 */
package voss.configurator.document.telnet;

import java.io.IOException;
import java.io.Serializable;

import voss.configurator.document.DeviceIdentifier;
import voss.configurator.telnet.ExecuteIOStream;
import voss.configurator.telnet.IOStream;

public class ExternalConnectMethod implements ConnectMethod, Serializable {
	private static final long serialVersionUID = 1L;
	private final String ipAddress_;
	private final DeviceIdentifier deviceID_;
	private final String externalConnector_;

	public ExternalConnectMethod(String externalConnector, String ipAddress, DeviceIdentifier deviceID){
		ipAddress_ = ipAddress;
		deviceID_ = deviceID;
		externalConnector_ = externalConnector;
	}

	public IOStream connect(boolean isCheckSessionMax) throws IOException {
		return new ExecuteIOStream(new String[]{externalConnector_,
					ipAddress_,
					deviceID_.getDeviceName(),
					deviceID_.getOsName(),
					deviceID_.getOsVersion(),
					deviceID_.getVenderName()});
	}

	public Integer getMaxSession(){
		return null;
	}

}
