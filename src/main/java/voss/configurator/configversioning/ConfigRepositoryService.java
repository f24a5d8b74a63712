/*
 * JAX-RPC service interface that hands out ConfigRepository client stubs, at the default address
 * or at a given port URL.
 */
package voss.configurator.configversioning;

public interface ConfigRepositoryService extends javax.xml.rpc.Service {
    public String getConfigRepositoryAddress();

    public voss.configurator.configversioning.ConfigRepository getConfigRepository() throws javax.xml.rpc.ServiceException;

    public voss.configurator.configversioning.ConfigRepository getConfigRepository(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
