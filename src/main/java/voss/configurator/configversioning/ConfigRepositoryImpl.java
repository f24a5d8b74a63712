/*
 * Keeps each device's text configuration as the file devices/<name>.txt in a Subversion
 * repository, opening a fresh session from the svn.* properties on every call and closing it
 * before returning. checkConfigUpdate fetches the live configuration, through a one-shot scheduler
 * task or direct device access as configDiscovery.mode selects, compares it with the head copy,
 * and only on a difference commits it and sends a notification over HTTP or RMI. Readers fetch a
 * file at head or at the revision in effect at a given time, and the log search maps commits under
 * devices back to device names.
 */
package voss.configurator.configversioning;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.ISVNWorkspaceMediator;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.w3c.dom.Document;

import voss.configurator.document.Node;
import voss.discovery.agent.common.DiscoveryFactory;
import voss.discovery.iolib.DeviceAccess;
import voss.discovery.iolib.DeviceAccessFactory;
import voss.discovery.iolib.RealDeviceAccessFactory;
import voss.discovery.iolib.simulation.SimulatedDeviceAccessFactory;
import voss.discovery.iolib.simulation.SimulationUtil;
import voss.discovery.util.OneshotTaskProcessor;
import voss.discovery.worker.AgentWorkerType;
import voss.model.NodeInfo;
import voss.model.NodeInfoRef;
import voss.model.Protocol;
import voss.model.ProtocolPort;

/**
 * Holds no instance fields, so each call stands alone apart from the repository and the shared
 * property settings.
 */
public class ConfigRepositoryImpl implements ConfigRepository {

    private static final Log log = LogFactory.getLog(ConfigRepositoryImpl.class);
    
    /**
     * Shared by all threads for debug output; SimpleDateFormat keeps mutable state, so every use
     * goes through formatLogDate, which formats while holding this instance's lock.
     */
    private static final DateFormat LOG_DATE_FORMAT = 
                                        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SS");

    private static String formatLogDate(Date date) {
        synchronized (LOG_DATE_FORMAT) {
            return LOG_DATE_FORMAT.format(date);
        }
    }
    
    public ConfigRepositoryImpl() {
        DAVRepositoryFactory.setup();
        SVNRepositoryFactoryImpl.setup();
        FSRepositoryFactory.setup();
    }

    /**
     * Commits config as the device's file in one new revision, creating the devices directory on
     * first use, and returns the commit time plus one millisecond. The method lock serializes
     * commits made through this object, so the existence checks and the edit that follows are not
     * interleaved with another commit from the same instance. Any SVNException is logged and
     * rethrown as a RuntimeException.
     */
    public synchronized Calendar commitConfig(String deviceName, String config) throws RemoteException {
        log.debug("commitConfig " + deviceName + " config:" + config);
        try {
            SVNRepository repository = getRepository();
            ISVNEditor editor = null;
            try {
            // Revision -1 means the head revision; the result decides below between adding and
            // opening the devices directory.
            boolean isExistDevices = repository.checkPath("devices", -1) != SVNNodeKind.NONE;
            // Null when the file does not exist yet or could not be read, which makes save add the
            // file instead of sending a delta.
            String device = load(repository, getDeviceConfigFileName(deviceName));

            // Editor calls must nest like a tree walk: open the root, open or add devices, change
            // the file, then close devices and the root in reverse order before closeEdit.
            editor = repository.getCommitEditor("by config versioning system", new NullWorkspace());
            editor.openRoot(-1);
            if (! isExistDevices) {
                editor.addDir("devices", null, -1);
            } else {
                editor.openDir("devices", -1);
            }
            save(repository, editor, getDeviceConfigFileName(deviceName), config, device);
            // The first closeDir closes devices, the second closes the root opened by openRoot.
            editor.closeDir();
            editor.closeDir();
            SVNCommitInfo commitInfo = editor.closeEdit();
            // Clearing editor marks the commit as finished so the finally block does not abort a
            // transaction that already succeeded.
            editor = null;
            
            // one millisecond past the commit time, so a dated lookup with it includes this commit
            Calendar c = Calendar.getInstance();
            // Example: a commit stamped 10:00:00.250 is returned as 10:00:00.251.
            c.setTime(commitInfo.getDate());
            c.add(Calendar.MILLISECOND, 1);
            log.debug("commit date: " + formatLogDate(commitInfo.getDate()));
            return c;
            } finally {
                // A non-null editor here means an exception occurred between getCommitEditor and
                // closeEdit, so the open transaction is aborted; a failure to abort is only logged
                // so the original exception still propagates.
                if (editor != null) {
                    try {
                        editor.abortEdit();
                    } catch (SVNException e) {
                        log.warn("", e);
                    }
                }
                // Closed on every path, because getRepository creates a new handle for each call.
                repository.closeSession();
            }
        } catch (SVNException e) {
            log.error("", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps a device name to its repository path, e.g. "router1" becomes "devices/router1.txt".
     * Names containing a slash or backslash are rejected so a name cannot reach outside the
     * devices directory; a null name is not rejected and yields "devices/null.txt".
     */
    private String getDeviceConfigFileName(String deviceName) {
        if (deviceName != null && (deviceName.indexOf('/') >= 0 || deviceName.indexOf('\\') >= 0)) {
            throw new IllegalArgumentException("invalid device name: " + deviceName);
        }
        return "devices/" + deviceName + ".txt";
    }

    /**
     * Builds a new repository handle with credentials from svn.uri, svn.user and svn.password on
     * each call; the caller owns it and must call closeSession. svn.uri is parsed as an already
     * URL-encoded address. Failure to read the properties or to parse the address becomes a
     * RuntimeException.
     */
    private SVNRepository getRepository() {
        try {
            String svnUri = ConfigRepositoryProperties.getInstance().getProperty("svn.uri");
            String svnUser = ConfigRepositoryProperties.getInstance().getProperty("svn.user");
            String svnPassword = ConfigRepositoryProperties.getInstance().getProperty("svn.password");
            SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(svnUri));
            ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(svnUser, svnPassword);
            repository.setAuthenticationManager(authManager);
            return repository;
        } catch (IOException e) {
            log.error("", e);
            throw new RuntimeException(e);
        } catch (SVNException e) {
            log.error("", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the head revision of path into memory and decodes it with the platform default
     * charset; any SVNException, including a missing file, is reported as null rather than thrown.
     */
    private String load(SVNRepository repository, String path) {
        ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
        try {
            repository.getFile(path, -1, null, bufOut);
        } catch (SVNException e) {
            return null;
        }
        return new String(bufOut.toByteArray());
    }

    /**
     * Writes content into path within the open commit: with a non-null oldContent the existing
     * file is opened and only the delta from oldContent to content is sent, otherwise the file is
     * added with its full text. oldContent has to be the stored head text, because the delta is
     * applied to that base. The checksum of the new text returned by sendDelta goes to closeFile
     * so the server can verify the result.
     */
    private void save(SVNRepository repository, ISVNEditor editor, String path, String content, String oldContent) throws SVNException {
        String checksum;
        if (oldContent != null) {
            editor.openFile(path, -1);
            editor.applyTextDelta(path, null);
            SVNDeltaGenerator deltaGenerator = new SVNDeltaGenerator();
            checksum = deltaGenerator.sendDelta(path, new ByteArrayInputStream(oldContent.getBytes()), 0, new ByteArrayInputStream(content.getBytes()), editor, true);
        } else {
            editor.addFile(path, null, -1);
            editor.applyTextDelta(path, null);
            SVNDeltaGenerator deltaGenerator = new SVNDeltaGenerator();
            checksum = deltaGenerator.sendDelta(path, new ByteArrayInputStream(content.getBytes()), editor, true);
        }
        editor.closeFile(path, checksum);
    }

    /**
     * Returns the device's file as it stood at date, using the newest revision committed at or
     * before that moment. Passing a time from commitConfig or searchCommitLogByDate, which are one
     * millisecond past the commit, therefore returns that commit's text. Read failures give
     * NotFoundConfigException; other repository errors become RuntimeException.
     */
    public String getConfigByDeviceNameAndDate(String deviceName, Calendar date) throws NotFoundConfigException, RemoteException {
        log.debug("getConfigByDeviceNameAndDate " + deviceName + " date:" + formatLogDate(date.getTime()));
        try {
            SVNRepository repository = getRepository();
            try {
            long revision = repository.getDatedRevision(date.getTime());
            
            ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
            try {
                // Any SVNException from the read, not only a missing file, is reported as
                // NotFoundConfigException.
                repository.getFile(getDeviceConfigFileName(deviceName), revision, null, bufOut);
            } catch (SVNException e) {
                log.warn("NotFoundConfig " + e);
                throw new NotFoundConfigException();
            }
            
            return new String(bufOut.toByteArray());
            } finally {
                repository.closeSession();
            }
        } catch (SVNException e) {
            log.error("", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the head copy of the device's file; the session is closed before the text is decoded.
     * Any read failure is reported as NotFoundConfigException, which checkConfigUpdate treats as
     * no stored configuration.
     */
    public String getCurrentConfigByDeviceName(String deviceName) throws NotFoundConfigException, RemoteException {
        log.debug("getCurrentConfigByDeviceName " + deviceName);
        
        SVNRepository repository = getRepository();
        
        ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
        try {
            repository.getFile(getDeviceConfigFileName(deviceName), -1, null, bufOut);
        } catch (SVNException e) {
            log.warn("NotFoundConfig " + e);
            throw new NotFoundConfigException();
        } finally {
            repository.closeSession();
        }
        return new String(bufOut.toByteArray());
    }

    /**
     * Lists one CommitLog per device file changed by commits made after startDate and up to
     * endDate, oldest first. Returns an empty array when startDate is after endDate or when both
     * dates fall in the same revision.
     */
    public CommitLog[] searchCommitLogByDate(final Calendar startDate, final Calendar endDate) throws RemoteException {
        log.debug("searchCommitedDeviceByDate startDate:" 
                                            + formatLogDate(startDate.getTime()) 
                                            + " endDate:" + formatLogDate(endDate.getTime()));
        try {
            if (startDate.after(endDate)) {
                return new CommitLog[0];
            }
            
            final List<CommitLog> result = new ArrayList<CommitLog>();
            SVNRepository repository = getRepository();
            try {
            
            // Each lookup gives the revision in effect at that moment; startRevision was already
            // committed at startDate, so the log starts one past it. Example: startDate in
            // revision 5 and endDate in revision 8 scans revisions 6 to 8.
            final long startRevision = repository.getDatedRevision(startDate.getTime());
            final long endRevision = repository.getDatedRevision(endDate.getTime());
            
            // Equal revisions mean nothing was committed between the two dates.
            if (startRevision == endRevision) {
                return new CommitLog[0];
            }
            
            // Changed paths arrive as absolute repository paths such as /devices/router1.txt;
            // group 1 captures the device name, and other paths, like the devices directory
            // itself, are skipped.
            final Pattern pattern = Pattern.compile("/devices/(.+)\\.txt");
            
            // The two true flags ask for changed paths to be reported and for history not to be
            // followed across copies.
            repository.log(new String[] {"devices"}, 
                           startRevision + 1,
                           endRevision,
                           true,
                           true,
                           new ISVNLogEntryHandler() {
                                public void handleLogEntry(SVNLogEntry logEntry) throws SVNException {
                                    for (Object o : logEntry.getChangedPaths().keySet()) {
                                        String path = (String)o;
                                        Matcher m = pattern.matcher(path);
                                        if (m.matches()) {
                                            // A revision touching several device files yields one
                                            // entry per file, each with the same revision and
                                            // time.
                                            CommitLog commitLog = new CommitLog();
                                            // The revision is narrowed to int to fit CommitLog.
                                            commitLog.setRevision((int)logEntry.getRevision());
                                            commitLog.setDeviceName(m.group(1));
                                            
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(logEntry.getDate());
                                            // Adds one millisecond as commitConfig does, so this
                                            // time fed to getConfigByDeviceNameAndDate returns
                                            // this revision.
                                            c.add(Calendar.MILLISECOND, 1);
                                            
                                            commitLog.setCommitTime(c);
                                            
                                            result.add(commitLog);
                                        }
                                    }
                                }
            });
            return result.toArray(new CommitLog[result.size()]);
            } finally {
                repository.closeSession();
            }
        } catch (SVNException e) {
            log.error("", e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Values of configDiscovery.mode; the property text must match a constant name exactly,
     * including case.
     */
    private static enum ConfigDiscoveryMode {
        STANDALONE, SCHEDULER_CLIENT
    }
    
    /**
     * Fetches the device's current configuration, compares it with the stored head copy and, only
     * when the text differs, commits it and fires the update notification. Discovery problems of
     * any kind surface as ConfigDiscoveryException carrying a fault reason; a malformed node
     * document surfaces as DocumentException.
     */
    public void checkConfigUpdate(Document nodeDocument) throws ConfigDiscoveryException, DocumentException, RemoteException {
        Node node;
        try {
            node = new Node(nodeDocument);
        } catch (voss.configurator.document.DocumentException e) {
            // Converts the document package's exception into this service's own DocumentException,
            // keeping only the message as the fault reason.
            DocumentException e2 = new DocumentException();
            e2.setFaultReason(e.getMessage());
            throw e2;
        }
        log.debug("checkConfigUpdate node:" + node.getName());
        
        String newConfig = null;
        
        try {
            String modeSetting = ConfigRepositoryProperties.getInstance().getProperty("configDiscovery.mode");
            ConfigDiscoveryMode mode;
            
            try {
                // valueOf throws NullPointerException for a missing property and
                // IllegalArgumentException for an unknown name; both are caught as
                // RuntimeException and reported with the offending value.
                mode = ConfigDiscoveryMode.valueOf(modeSetting);
            } catch (RuntimeException e) {
                ConfigDiscoveryException cde = new ConfigDiscoveryException();
                cde.setFaultReason("invalid config value: configDiscovery.mode=" + modeSetting);
                throw cde;
            }
            
            switch (mode) {
            case SCHEDULER_CLIENT: {
                // Runs a GET_TEXT_CONFIGURATION task unit for the node through
                // OneshotTaskProcessor and reads its result as a string.
                NodeInfoRef ref = NodeInfoRef.get(getNodeInfo(node));
                
                OneshotTaskProcessor processor = new OneshotTaskProcessor(ref, AgentWorkerType.GET_TEXT_CONFIGURATION);
                processor.executeTaskUnit();
                newConfig = processor.getResultAsString();
            } break;
            
            case STANDALONE: {
                // Connects to the device directly, real or simulated depending on
                // deviceAccessFactory.archiveFile.
                DeviceAccess deviceAccess = getDeviceAccessFactory().getDeviceAccess(getNodeInfo(node));
                
                if (deviceAccess == null) {
                    log.warn("deviceAccess returned null");
                    ConfigDiscoveryException e = new ConfigDiscoveryException();
                    e.setFaultReason("getDeviceAccess returned null");
                    throw e;
                }
                
                newConfig = DiscoveryFactory.getInstance().getDiscovery(deviceAccess).getTextConfiguration();
            } break;
            } // switch
            // Both modes end here, so a null result from either is rejected before any comparison.
            if (newConfig == null) {
                log.warn("getTextConfiguration returned null");
                ConfigDiscoveryException e = new ConfigDiscoveryException();
                e.setFaultReason("getTextConfiguration returned null");
                throw e;
            }
        } catch (ConfigDiscoveryException e) {
            throw e;
        } catch (Exception e) {
            log.warn("config discovery error", e);
            ConfigDiscoveryException e2 = new ConfigDiscoveryException();
            e2.setFaultReason(e.getMessage());
            throw e2;
        }
        
        // A device with no stored file compares against the empty string, so an empty discovered
        // configuration for such a device is not committed.
        String repositoryConfig = "";
        log.debug("newConfig: " + newConfig);
        try {
            repositoryConfig = getCurrentConfigByDeviceName(node.getName());
        } catch (NotFoundConfigException e) {
            log.debug("NotFoundConfigException in repositry");
            repositoryConfig = "";
        }
        
        // The commit comes before the notification, so an exception thrown by the notification
        // leaves the commit in place and still reaches the caller.
        if (!newConfig.equals(repositoryConfig)) {
            log.debug("commitConfig");
            commitConfig(node.getName(), newConfig);
            fireNotifyConfigUpdate(node);
        } else {
            log.debug("Skip commitConfig beacause newConfig = oldConfig");
        }
    }

    /**
     * Notifies the listener named by checkConfigUpdate.updatedNotification.uri that node's
     * configuration changed; with no such property nothing is sent. http sends a GET with
     * deviceName and ipAddress query parameters and only logs failures; rmi looks up the URI and
     * calls configUpdated if the object is an UpdateConfigListener, also only logging failures.
     * Any other scheme or an unparsable URI throws.
     */
    private void fireNotifyConfigUpdate(Node node) {
        String uri;
        try {
            uri = ConfigRepositoryProperties.getInstance().getProperty("checkConfigUpdate.updatedNotification.uri");
            log.debug("checkConfigUpdate.updatedNotification.uri: " + uri);
        } catch (IOException e) {
            log.error(e);
            throw new RuntimeException(e);
        }

        if (uri != null) {
            try {
                String scheme = new URI(uri).getScheme();
                if (scheme.equals("http")) {
                    GetMethod method = new GetMethod(uri);
                    NameValuePair[] pairs = new NameValuePair[] {
                            new NameValuePair("deviceName", node.getName()),
                            new NameValuePair("ipAddress", node.getPrimaryInetAddress().getHostAddress())
                    };
                    method.setQueryString(pairs);
                    HttpClient client = new HttpClient();
                    try {
                        log.debug("http statusCode :" + client.executeMethod(method));
                    } catch (Exception e) {
                        log.error("Http get notify error", e);
                    } finally {
                        // Releases the connection whether or not the request succeeded.
                        method.releaseConnection();
                    }
                    
                } else if (scheme.equals("rmi")) {
                    try {
                        Remote remote = Naming.lookup(uri);
                        if (remote instanceof UpdateConfigListener) {
                            ((UpdateConfigListener)remote).configUpdated(node.getName(), node.getPrimaryInetAddress().getHostAddress());
                        } else {
                            log.error("Naming.lookup retured not UpdateConfigListener : " + remote);
                        }
                    } catch (Exception e) {
                        log.error("UpdateConfigListener notify error", e);
                    }
                } else {
                    throw new IllegalStateException("checkConfigUpdate.updatedNotification.uri unsupported scheme " + scheme);
                } 
            } catch (URISyntaxException e) {
                throw new RuntimeException("checkConfigUpdate.updatedNotification.uri error", e);
            }
            
        }
    }

    /**
     * Translates the configurator's Node into the discovery layer's NodeInfo: identified by the
     * primary address text, carrying the SNMP community and login and admin credentials from node
     * variables, plus one CLI and one SNMP protocol entry.
     */
    private NodeInfo getNodeInfo(Node node) {

        NodeInfo nodeinfo = new NodeInfo(node.getPrimaryInetAddress().getHostAddress());
        nodeinfo.addIpAddress(node.getPrimaryInetAddress());
        nodeinfo.setCommunityStringRO(node.getSnmpCommunityString());
        nodeinfo.setUserAccount(node.getVariable("telnet_user_name"));
        nodeinfo.setUserPassword(node.getVariable("telnet_password"));
        nodeinfo.setAdminAccount(node.getVariable("admin_user_name"));
        nodeinfo.setAdminPassword(node.getVariable("admin_user_password"));

        ProtocolPort pp;
        try {
            // cli_mode must name a Protocol constant and cli_port must be a decimal number; a
            // missing or invalid value of either makes valueOf or parseInt throw, and the CLI
            // entry falls back to a TELNET entry built without an explicit port.
            Protocol type = Protocol.valueOf(node.getVariable("cli_mode"));
            int port = Integer.parseInt(node.getVariable("cli_port"));
            pp = new ProtocolPort(type, port);
        } catch (RuntimeException e) {
            log.error("illegal node knowledge. use default.", e);
            pp = new ProtocolPort(Protocol.TELNET);
        }
        nodeinfo.addSupportedProtocol(pp);
        
        ProtocolPort pp2 = null;
        try {
            Protocol type = Protocol.valueOf(node.getVariable("snmp_mode"));
            // SNMP always uses port 161; only the variant comes from snmp_mode, falling back to
            // SNMP_V2C_GETBULK when missing or invalid.
            pp2 = new ProtocolPort(type, 161);
        } catch (RuntimeException e) {
            log.error("illegal node knowledge. use default.", e);
            pp2 = new ProtocolPort(Protocol.SNMP_V2C_GETBULK);
        }
        nodeinfo.addSupportedProtocol(pp2);
        System.out.println(nodeinfo.toString());

        return nodeinfo;
    }

    /**
     * Returns a simulated device access factory backed by the archive named in
     * deviceAccessFactory.archiveFile when that property is set, and real device access otherwise;
     * a new factory is built on each call.
     */
    private DeviceAccessFactory getDeviceAccessFactory() throws IOException {
        
        System.err.println("current: " + new File(".").getAbsolutePath());
        
        String archiveFile = ConfigRepositoryProperties.getInstance().getProperty("deviceAccessFactory.archiveFile");
        
        DeviceAccessFactory result;
        if (archiveFile != null) {
            log.debug("use deviceAccessFactory.archiveFile: " + archiveFile);
            result = new SimulatedDeviceAccessFactory(SimulationUtil.selectSimulationArchive(new File(archiveFile)));
        } else {
            log.debug("use RealDeviceAccessFactory");
            result = new RealDeviceAccessFactory();
        }
        
        return result;
    }
    /**
     * Supplies the workspace mediator the commit editor requires; commits here go straight to the
     * repository with no working copy, so no workspace properties are kept: reads return null and
     * writes are discarded.
     */
    private class NullWorkspace implements ISVNWorkspaceMediator {
        public SVNPropertyValue getWorkspaceProperty(String path, String name) throws SVNException {
            return null;
        }
        public void setWorkspaceProperty(String path, String name, SVNPropertyValue value) throws SVNException {
        }
    }
}
