/*
 * Builds client proxies for the single ConfigRepository SOAP port, on top of Axis's client
 * Service. The endpoint address and the port name sit in mutable fields. getConfigRepository and
 * getPort read those fields each time they build a ConfigRepositorySoapBindingStub and pass this
 * locator as its service. A change made through a setter therefore reaches only stubs created
 * after it. getServiceName and getPorts report fixed qualified names in one namespace.
 */
package voss.configurator.configversioning;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;

public class ConfigRepositoryServiceLocator extends Service implements ConfigRepositoryService{

    public ConfigRepositoryServiceLocator() {
    }

    /**
     * Hands the Axis engine configuration to the base Service; the address and port-name fields
     * keep their defaults.
     */
    public ConfigRepositoryServiceLocator(EngineConfiguration config) {
        super(config);
    }

    /**
     * The base Service reads the service definition from the given WSDL location, but the stubs
     * built here still use the address field below.
     */
    public ConfigRepositoryServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for ConfigRepository
    private java.lang.String ConfigRepository_address = "http://localhost:8080/uc/services/ConfigRepository";

    /**
     * Returns the default address unless setConfigRepositoryEndpointAddress or setEndpointAddress
     * has replaced it.
     */
    public java.lang.String getConfigRepositoryAddress() {
        return ConfigRepository_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String ConfigRepositoryWSDDServiceName = "ConfigRepository";

    public java.lang.String getConfigRepositoryWSDDServiceName() {
        return ConfigRepositoryWSDDServiceName;
    }

    /**
     * The name is read when each stub is built, so stubs that already exist keep their old port
     * name.
     */
    public void setConfigRepositoryWSDDServiceName(java.lang.String name) {
        ConfigRepositoryWSDDServiceName = name;
    }

    public ConfigRepository getConfigRepository() throws ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed address is stored without any check when it is set, and surfaces only
            // here, as a ServiceException that wraps the MalformedURLException.
            endpoint = new java.net.URL(ConfigRepository_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getConfigRepository(endpoint);
    }

    public ConfigRepository getConfigRepository(java.net.URL portAddress) throws ServiceException {
        try {
            // An AxisFault while building the stub yields null rather than an exception, so
            // callers of this overload must check the result for null.
            ConfigRepositorySoapBindingStub _stub = new ConfigRepositorySoapBindingStub(portAddress, this);
            _stub.setPortName(getConfigRepositoryWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setConfigRepositoryEndpointAddress(java.lang.String address) {
        ConfigRepository_address = address;
    }


    // If no parameters, the port param returns a Stub object.
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // True only when the requested interface is ConfigRepository or a subtype of it; a
            // null argument throws inside the try block and is wrapped below.
            if (ConfigRepository.class.isAssignableFrom(serviceEndpointInterface)) {
                ConfigRepositorySoapBindingStub _stub = new ConfigRepositorySoapBindingStub(new java.net.URL(ConfigRepository_address), this);
                _stub.setPortName(getConfigRepositoryWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Every failure in the block, including a bad address, comes back to the caller as a
            // ServiceException.
            throw new ServiceException(t);
        }
        // Reached when the requested interface is not ConfigRepository or one of its subtypes.
        throw new ServiceException("インターフェースに対するスタブの実装がありません: / [en]-(There is no stub implementation for the interface:)  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    // If parameter portName, then the port param returns a correctly assigned Stub class
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws ServiceException {
        // With no port name, the lookup is done by interface type alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a "ConfigRepository" name in any namespace selects
        // the default stub.
        if ("ConfigRepository".equals(inputPortName)) {
            return getConfigRepository();
        }
        else  {
            // Any other name still gets a ConfigRepository stub by interface, which is then
            // relabelled with the caller's QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("configversioning.configurator.voss", "ConfigRepositoryService");
    }

    /**
     * Created lazily on the first getPorts call, and it holds one entry.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("configversioning.configurator.voss", "ConfigRepository"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// The string constant comes first, so a null portName falls into the exception branch and does not
// throw a NullPointerException.
if ("ConfigRepository".equals(portName)) {
            setConfigRepositoryEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new ServiceException(" 未知のポートに対してはエンドポイントのアドレスをセットできません / [en]-(Cannot set Endpoint Address for Unknown Port)" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part of the QName is passed on, so the namespace plays no part in
        // choosing the port.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
