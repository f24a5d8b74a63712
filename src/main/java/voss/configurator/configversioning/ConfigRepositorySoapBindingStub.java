/*
 * Client-side SOAP stub for the config repository. A static table of five operation descriptions,
 * indexed 0 to 4, fixes each operation's name, parameters, return type and declared faults. Each
 * public method packs its arguments into an array and calls invoke with its own index. invoke
 * builds a Call from the settings cached on the stub and the type mappings, sends it, and rethrows
 * a fault whose detail is a RemoteException as that exception. Calendar and array results go
 * through JavaUtils.convert, and string results are cast. The index in each public method must
 * match the order in the static block.
 */
package voss.configurator.configversioning;

import java.rmi.RemoteException;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.FaultDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.w3c.dom.Document;

/**
 * SOAP client of the ConfigRepository service (Axis 1.4, rpc/encoded), as ConfigRepositoryServiceLocator
 * hands it out. Each method calls the operation of the same name in the namespace
 * "configversioning.configurator.voss"; a fault carrying NotFoundConfigException,
 * ConfigDiscoveryException or DocumentException is thrown as that exception. The server side is
 * WEB-INF/server-config.wsdd, which declares the same operations, parameters and types.
 */
public class ConfigRepositorySoapBindingStub extends org.apache.axis.client.Stub implements ConfigRepository {
    /**
     * Used for the operation names, the bean types and the fault types alike.
     */
    private static final String NS = "configversioning.configurator.voss";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";
    private static final QName STRING = new QName(XSD, "string");
    private static final QName DATE_TIME = new QName(XSD, "dateTime");
    private static final QName COMMIT_LOG = new QName(NS, "CommitLog");
    private static final QName ARRAY_OF_COMMIT_LOG = new QName(NS, "ArrayOfCommitLog");
    /**
     * The XML type used for the DOM Document parameter of checkConfigUpdate.
     */
    private static final QName DOCUMENT = new QName("http://xml.apache.org/xml-soap", "Document");

    /**
     * Indexed by the numbers passed to invoke; a new operation needs a larger array and its own
     * index.
     */
    private static final OperationDesc[] _operations = new OperationDesc[5];

    static {
        _operations[0] = operation("commitConfig", DATE_TIME, Calendar.class,
                param("deviceName", STRING, String.class), param("config", STRING, String.class));
        _operations[1] = operation("searchCommitLogByDate", ARRAY_OF_COMMIT_LOG, CommitLog[].class,
                param("from", DATE_TIME, Calendar.class), param("to", DATE_TIME, Calendar.class));
        _operations[2] = operation("getConfigByDeviceNameAndDate", STRING, String.class,
                param("deviceName", STRING, String.class), param("date", DATE_TIME, Calendar.class));
        // Declaring the fault here lets Axis map a fault of this type back to
        // NotFoundConfigException.
        _operations[2].addFault(fault(NotFoundConfigException.class));
        _operations[3] = operation("getCurrentConfigByDeviceName", STRING, String.class,
                param("deviceName", STRING, String.class));
        _operations[3].addFault(fault(NotFoundConfigException.class));
        // No return value: the descriptor gets the Axis void type and no return element name.
        _operations[4] = operation("checkConfigUpdate", null, void.class,
                param("configuration", DOCUMENT, Document.class));
        _operations[4].addFault(fault(ConfigDiscoveryException.class));
        _operations[4].addFault(fault(DocumentException.class));
    }

    private static ParameterDesc param(String name, QName type, Class<?> javaType) {
        // Unqualified element name, IN mode, and carried in neither the request header nor the
        // response header.
        return new ParameterDesc(new QName("", name), ParameterDesc.IN, type, javaType, false, false);
    }

    private static OperationDesc operation(String name, QName returnType, Class<?> returnClass, ParameterDesc... params) {
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        for (ParameterDesc p : params) {
            oper.addParameter(p);
        }
        if (returnType != null) {
            oper.setReturnType(returnType);
            // The return element is the operation name plus "Return", e.g. commitConfigReturn.
            oper.setReturnQName(new QName("", name + "Return"));
        } else {
            oper.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        }
        // Set in both branches; for checkConfigUpdate it is void.class.
        oper.setReturnClass(returnClass);
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        return oper;
    }

    private static FaultDesc fault(Class<?> faultClass) {
        // The fault element is {NS}fault, and the detail type is the class's simple name in NS,
        // e.g. {NS}NotFoundConfigException. This matches the mapping createCall registers; the
        // last argument marks the type as complex.
        return new FaultDesc(new QName(NS, "fault"), faultClass.getName(), new QName(NS, faultClass.getSimpleName()), true);
    }

    public ConfigRepositorySoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super.service = service;
        // Cached on the base stub, and invoke refuses to run while it is null.
        super.cachedEndpoint = endpointURL;
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
    }

    /** A call on this stub's endpoint with its settings and the bean mappings of the service. */
    private Call createCall() throws RemoteException {
        try {
            Call _call = super._createCall();
            // Each setting cached on the stub is applied only if it was set.
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            // Properties set on the stub are copied onto every call.
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            // SOAP 1.1 encoding, matching the rpc/encoded style of every operation.
            _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
            // A bean mapping for CommitLog and an array mapping for CommitLog[] let
            // searchCommitLogByDate results deserialize into typed objects.
            _call.registerTypeMapping(CommitLog.class, COMMIT_LOG,
                    new BeanSerializerFactory(CommitLog.class, COMMIT_LOG),
                    new BeanDeserializerFactory(CommitLog.class, COMMIT_LOG));
            _call.registerTypeMapping(CommitLog[].class, ARRAY_OF_COMMIT_LOG,
                    new ArraySerializerFactory(COMMIT_LOG, null), new ArrayDeserializerFactory());
            // Each fault class is mapped under its simple name in NS, the same XML type that
            // fault() declares, so the fault detail deserializes into that exception.
            for (Class<?> c : new Class<?>[] { NotFoundConfigException.class, ConfigDiscoveryException.class, DocumentException.class }) {
                QName q = new QName(NS, c.getSimpleName());
                _call.registerTypeMapping(c, q, new BeanSerializerFactory(c, q), new BeanDeserializerFactory(c, q));
            }
            return _call;
        } catch (Throwable _t) {
            // Any failure while building the call is wrapped in an AxisFault, which is a
            // RemoteException.
            throw new AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /** Invokes operation i; a typed fault is thrown as itself. */
    private Object invoke(int i, Object[] args) throws RemoteException {
        // Checked before the call is built, so nothing is sent without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(_operations[i]);
        // A SOAPAction header is sent, with an empty URI.
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("");
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        // The operation element is qualified by NS, e.g.
        // {configversioning.configurator.voss}commitConfig.
        _call.setOperationName(new QName(NS, _operations[i].getName()));
        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            Object _resp = _call.invoke(args);
            // A RemoteException that comes back as the result is thrown instead of returned.
            if (_resp instanceof RemoteException) {
                throw (RemoteException) _resp;
            }
            extractAttachments(_call);
            return _resp;
        } catch (AxisFault axisFaultException) {
            // When the detail is a NotFoundConfigException, ConfigDiscoveryException or
            // DocumentException (all AxisFaults, hence RemoteExceptions), that object is thrown,
            // so callers can catch it by its own type; any other fault is thrown as it is.
            if (axisFaultException.detail instanceof RemoteException) {
                throw (RemoteException) axisFaultException.detail;
            }
            throw axisFaultException;
        }
    }

    public Calendar commitConfig(String deviceName, String config) throws RemoteException {
        Object _resp = invoke(0, new Object[] { deviceName, config });
        // convert adapts the deserialized value to Calendar if Axis returns another type.
        return (Calendar) org.apache.axis.utils.JavaUtils.convert(_resp, Calendar.class);
    }

    public CommitLog[] searchCommitLogByDate(Calendar from, Calendar to) throws RemoteException {
        Object _resp = invoke(1, new Object[] { from, to });
        // convert adapts the deserialized array to CommitLog[].
        return (CommitLog[]) org.apache.axis.utils.JavaUtils.convert(_resp, CommitLog[].class);
    }

    public String getConfigByDeviceNameAndDate(String deviceName, Calendar date) throws RemoteException, NotFoundConfigException {
        // A plain cast is enough here; NotFoundConfigException reaches the caller through invoke's
        // fault handling.
        return (String) invoke(2, new Object[] { deviceName, date });
    }

    public String getCurrentConfigByDeviceName(String deviceName) throws RemoteException, NotFoundConfigException {
        return (String) invoke(3, new Object[] { deviceName });
    }

    public void checkConfigUpdate(Document configuration) throws RemoteException, ConfigDiscoveryException, DocumentException {
        // The result is ignored; only faults carry information.
        invoke(4, new Object[] { configuration });
    }
}
