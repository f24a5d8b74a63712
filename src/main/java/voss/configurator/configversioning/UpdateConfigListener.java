/*
 * Remote callback that receives a device name and a Subversion path prefix.
 */
package voss.configurator.configversioning;

import java.rmi.Remote;

public interface UpdateConfigListener extends Remote {
    public void configUpdated(String deviceName, String prefixSubversionPath);
}
