/*
 * Opens a telnet session to an access management server, whose address comes from system
 * properties, logs in with the user's name, and then carries node commands over that same stream.
 * connectNode sends a connect line, waits for the connected message, and builds a
 * StreamTelnetPrompt on the server stream; sendCommand and logout delegate to it through the
 * inherited telnetPrompt_ field. Server commands (login, connect, lock, unlock) are written as one
 * line, their echo is consumed, and replies are read one character at a time until a prompt or
 * message suffix appears. A disconnect notification for the current task and node sets
 * nodeDisconnected_, interrupts the node stream and wakes a thread blocked in
 * waitForNodeDisconnectedEvent. connectNode must run before sendCommand, logout or doUserExit can
 * act, because telnetPrompt_ and interruptableIO_ are only set there.
 */
package voss.configurator.server.amstransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import voss.configurator.aaa.User;
import voss.configurator.accessmanagement.TelnetPromptMessage;
import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.autotelnet.StreamTelnetPrompt;
import voss.configurator.autotelnet.TelnetPrompt;
import voss.configurator.autotelnet.TelnetPromptFilter;
import voss.configurator.document.DocumentException;
import voss.configurator.document.Node;
import voss.configurator.document.telnet.MultiConnector;
import voss.configurator.document.telnet.TelnetData;
import voss.configurator.server.ConfigurationException;
import voss.configurator.telnet.ConfiguratorSuitableInputStream;
import voss.configurator.telnet.FilterIOStream;
import voss.configurator.telnet.IOStream;
import voss.configurator.telnet.InterruptableInputStream;
import voss.configurator.telnet.MoreFilter;
import voss.configurator.telnet.TelnetSocket;
import voss.configurator.telnet.WaitIOStream;

/**
 * Access Management Server接続のためのTelnetPromptインターフェースの実装クラス．
 *
 */
public class AccessManagementPrompt extends TelnetPromptFilter implements TelnetPrompt,
        AMSNotificationListener {
    
    private static final Log log_ = LogFactory.getLog(AccessManagementPrompt.class);
    private final AMSSubscriber amsSubscriber_;
    private final User user_;
    private final IOStream accessManagementStream_;
    private final Writer accessManagementWriter_;
    private InterruptableIOStream interruptableIO_;
    private String taskID_;
    private String nodeName_;
    private boolean nodeDisconnected_ = true;
    /**
     * Read timeout for both the server and the node streams, 10 seconds by default; the
     * telnet.timeoutsec property is given in seconds, so "30" yields 30000 ms, and a non-numeric
     * value throws NumberFormatException while the class loads.
     */
    private static int DEFAULT_TIMEOUT_MILISEC = 10 * 1000;
    static {        
        String s = System.getProperty("telnet.timeoutsec");
        if (s != null) {
            DEFAULT_TIMEOUT_MILISEC = Integer.parseInt(s) * 1000;
        }
    }
   
    /**
     * コンストラクタ
     *
     * @param user login user for server
     * @throws IOException when major IO Error occurs
     */
    public AccessManagementPrompt(User user) throws IOException {
        user_ = user;
        try {
            amsSubscriber_ = AMSSubscriber.getInstance();
            // The server is reached like any node, through a Node document built by getAmsNode.
            accessManagementStream_ = new MultiConnector(getAmsNode()).connect();
            try {
                accessManagementStream_.setTimeout(DEFAULT_TIMEOUT_MILISEC);
                accessManagementWriter_ = new OutputStreamWriter(accessManagementStream_.getOutputStream());
                amsInputStream = new ConfiguratorSuitableInputStream(
                        accessManagementStream_.getInputStream());
                loginAccessManagementServer();
            } catch (IOException e) {
                // If the timeout, writer, input wrapper or login fails, the stream is closed
                // before the exception is rethrown; a failing close is only logged so the original
                // error is the one that propagates.
                try {
                    accessManagementStream_.close();
                } catch (IOException ce) {
                    log_.warn("", ce);
                }
                throw e;
            }
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        } catch (ConfigurationException e) {
            throw new RuntimeException(e);
        }
    }
        
    private StreamTelnetPrompt createNodeStreamTelnetPrompt(Node node, NodeProfile nodeProfile,
            TelnetData telnetData) throws IOException {
        // The node stream is layered over the server connection: the interruptable wrapper lets a
        // disconnect notification or user exit break a blocked read, WaitIOStream applies the
        // node's per-byte and per-Enter send delays, and MoreFilter uses the more string encoded
        // in the node's character set. Each connectNode replaces interruptableIO_, which logout,
        // nodeDisconnected and doUserExit read.
        interruptableIO_ = new InterruptableIOStream(accessManagementStream_);
        IOStream ioStream = new TelnetSocket(new WaitIOStream(interruptableIO_,
                node.getByteSendWait(), node.getEnterSendWait()));
        ioStream = new MoreFilter(ioStream, telnetData.getMoreString().getBytes(
                telnetData.getCharacterEncoding()));
        ioStream.setTimeout(DEFAULT_TIMEOUT_MILISEC);
        return new StreamTelnetPrompt(nodeProfile, telnetData, ioStream);
    }

    /**
     * Output passes through the FilterIOStream unchanged; only the input is replaced, so timeout
     * and interrupt state live in the InterruptableInputStream.
     */
    private static class InterruptableIOStream extends FilterIOStream {
        private InterruptableInputStream interruptableInputStream;

        public InterruptableIOStream(IOStream src) {
            super(src);
            interruptableInputStream = new InterruptableInputStream(src.getInputStream());
        }

        public InputStream getInputStream() {
            return interruptableInputStream;
        }

        public void setTimeout(int timeout) {
            interruptableInputStream.setTimeout(timeout);
        }

        public int getTimeout() {
            return interruptableInputStream.getTimeout();
        }

        public void interrupt(String message) {
            interruptableInputStream.interrupt(message);
        }

        public void interruptByUser(String message) {
            interruptableInputStream.interruptByUser(message);
        }

        public boolean isTimeoutOccurred() {
            return interruptableInputStream.isTimeoutOccurred();
        }

        public boolean isInterrupted() {
            return interruptableInputStream.isInterrupted();
        }

        public boolean isWaiting() {
            return interruptableInputStream.isWaiting();
        }
    }

    /**
     * Login is name only: wait for the login prompt, send the user name, then wait until the
     * user's own prompt shows the session is ready.
     */
    private void loginAccessManagementServer() throws IOException {
        waitAMSPrompt(TelnetPromptMessage.getLoginPrompt());
        sendAMSLine(user_.getName());
        waitAMSPrompt(TelnetPromptMessage.getPrompt(user_.getName()));
    }

    /**
     * 指定ノードに対してコネクトする
     *
     * @param node ノード
     * @param nodeProfile ノード情報
     * @param telnetData TelnetData
     * @param taskID task ID
     * @throws IOException when 入出力エラー発生時
     */
    public synchronized void connectNode(Node node, NodeProfile nodeProfile, TelnetData telnetData,
            String taskID) throws IOException {
        // Registered on every connect so disconnect notifications reach this instance; close
        // removes it.
        amsSubscriber_.addListener(this);
        log_.debug("connectNode " + node.getName() + " taskID:" + taskID);
        taskID_ = taskID;
        nodeName_ = node.getName();
        // The task ID is optional, for example "connect r1 T5" with a task ID or "connect r1"
        // without one.
        if (taskID != null) {
            sendAMSLine("connect " + node.getName() + " " + taskID);
        } else {
            sendAMSLine("connect " + node.getName());
        }
        // A line break arriving before the connected message raises
        // AccessManagementResponseException, so an error reply fails the connect and
        // nodeDisconnected_ is left unchanged.
        waitAMSResponse(TelnetPromptMessage.getNodeConnectedMessage());
        telnetPrompt_ = createNodeStreamTelnetPrompt(node, nodeProfile, telnetData);
        nodeDisconnected_ = false;
    }
    
    
    /**
     * normal nodeをlockする
     * return lockできたらtrue
     */
    public boolean lockNode(String nodeName) throws IOException {
        // Success means the user's prompt follows with no line break in between; an error reply
        // ends in a line break, after which the rest is drained up to the next prompt so the
        // stream is positioned for the next command.
        sendAMSLine("lock "+nodeName);
        try {
            waitAMSResponse(TelnetPromptMessage.getPrompt(user_.getName()));
            return true;
        } catch (AccessManagementResponseException e) {
            log_.info("lock failed : "+e);
            waitAMSPrompt(TelnetPromptMessage.getPrompt(user_.getName()));
            return false;
        }
    }
    
    /**
     * normal nodeをunlockする
     * return unlockできたらtrue
     */
    public boolean unlockNode(String nodeName) throws IOException {
        sendAMSLine("unlock "+nodeName);
        try {
            // Unlock needs the success message and then the prompt; on an error line the stream is
            // drained to the prompt and false is returned.
            waitAMSResponse(TelnetPromptMessage.getUnlockSucceededMessage());
            waitAMSPrompt(TelnetPromptMessage.getPrompt(user_.getName()));
            return true;
        } catch (AccessManagementResponseException e) {
            log_.info("unlock failed : "+e);
            waitAMSPrompt(TelnetPromptMessage.getPrompt(user_.getName()));
            return false;
        }
    }
 
    
    /**
     * Server input, wrapped once in the constructor and used for every server dialogue; the node
     * stream builds its own wrapper from accessManagementStream_'s input.
     */
    private InputStream amsInputStream;

    
    
    private void sendAMSLine(String string) throws IOException {
        log_.debug("send AMS line : " + string);
        accessManagementWriter_.write(string + TelnetPromptMessage.getEnterCode());
        accessManagementWriter_.flush();

        // Consumes the server's echo by reading the line length plus one character; for "lock r1"
        // (7 characters) that is 8 reads.
        StringBuffer buf = new StringBuffer();
        int length = string.length() + "\n".toCharArray().length;
        for (int i = 0; i < length; i++) {
            buf.append((char)amsInputStream.read());
        }        
        log_.debug("read echoback : " + buf.toString());
    }
    
    /**
     * Everything before the prompt is discarded apart from the debug log; end of stream becomes an
     * IOException, and a silent server blocks until the stream timeout.
     */
    private void waitAMSPrompt(String prompt) throws IOException {
        StringBuffer buffer = new StringBuffer();
        log_.debug("wait prompt: " + prompt);
        do {
            int ch = amsInputStream.read();
            if (ch == -1) {
                throw new IOException("connection closed");
            }
            buffer.append((char)ch);
        } while (!buffer.toString().endsWith(prompt));
        log_.debug("+- :"+buffer.toString());
    }

    /**
     * 指定文字列を受信するまで読み込む。その前に改行を受信した場合はエラー応答とみなす。
     */
    private void waitAMSResponse(String prompt) throws IOException, AccessManagementResponseException {
        StringBuffer buffer = new StringBuffer();
        log_.debug("wait response: " + prompt);
        do {
            int ch = amsInputStream.read();
            if (ch == -1) {
                throw new IOException("connection closed");
            }
            System.out.print((char)ch);
            // A CR or LF before the expected suffix is treated as an error reply; for example, if
            // "ERROR\r" arrives, an exception with message "ERROR" is thrown. The line break
            // itself is consumed, while the rest of the line stays unread.
            if (ch == '\r' || ch == '\n') {
                throw new AccessManagementResponseException(buffer.toString());
            }
            buffer.append((char)ch);
            log_.debug(buffer.toString());
        } while (!buffer.toString().endsWith(prompt));
        log_.debug("+- :"+buffer.toString());
    }

    /**
     * AmsのNode情報を生成する
     *
     * @return Node情報
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws DocumentException
     */
    private Node getAmsNode() throws SAXException, IOException, ParserConfigurationException,
            DocumentException {
        // Builds a node element named "ams" whose ip_address child holds the ams.address value,
        // plus a port attribute when ams.port is set; every other child element is left empty.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .getDOMImplementation().createDocument("", "node", null);
        Element elementNode = doc.getDocumentElement();
        elementNode.setAttribute("name", "ams");
        Element address = doc.createElement("ip_address");
        // A missing ams.address ends the whole process with status -1 instead of throwing.
        if (System.getProperty("ams.address") == null) {
            System.err.println("Not defined ams.address");
            System.exit(-1);
        }
        address.appendChild(doc.createTextNode(System.getProperty("ams.address")));
        if (System.getProperty("ams.port") != null) {
            address.setAttribute("port", System.getProperty("ams.port"));
        }
        elementNode.appendChild(address);
        Element venderName = doc.createElement("vender_name");
        elementNode.appendChild(venderName);
        Element deviceName = doc.createElement("device_name");
        elementNode.appendChild(deviceName);
        Element osName = doc.createElement("os_name");
        elementNode.appendChild(osName);
        Element osVersion = doc.createElement("os_version");
        elementNode.appendChild(osVersion);
        Element telnetUserName = doc.createElement("telnet_user_name");
        elementNode.appendChild(telnetUserName);
        Element byteSendWait = doc.createElement("byte_send_wait");
        elementNode.appendChild(byteSendWait);
        Element enterSendWait = doc.createElement("enter_send_wait");
        elementNode.appendChild(enterSendWait);
        Element adminUserName = doc.createElement("admin_user_name");
        elementNode.appendChild(adminUserName);
        Element adminUserPassword = doc.createElement("admin_user_password");
        elementNode.appendChild(adminUserPassword);
        Element snmpManagerAddress = doc.createElement("snmp_manager_address");
        elementNode.appendChild(snmpManagerAddress);
        
        return new Node(doc);
    }

    /**
     * @see voss.configurator.autotelnet.TelnetPrompt#logout()
     */
    public void logout() throws IOException {
        // When the node stream has timed out or been interrupted by a disconnect or user exit, the
        // node logout exchange is skipped; the task ID and node name are cleared either way.
        if (!interruptableIO_.isTimeoutOccurred() && !interruptableIO_.isInterrupted()) {
            telnetPrompt_.logout();
            waitForNodeDisconnectedEvent();
        }
        taskID_ = null;
        nodeName_ = null;
    }

    /**
     * node切断イベントを待つ。持系の事情で発行されない場合のことを考慮しnodeDisconnected_を参照すること
     *
     * @throws IOException 入出力エラー発生時
     */
    private void waitForNodeDisconnectedEvent() throws IOException {
        log_.debug("wait for nodeDisconnectedEvent taskID:" + taskID_ + " nodeName:" + nodeName_);
        // If the disconnect was already seen, only the trailing user prompt is read. Otherwise the
        // thread waits up to 5 seconds for notifyAll from nodeDisconnected and then reads to the
        // prompt whether or not the notification came; a thread interrupt skips the prompt read.
        if (nodeDisconnected_) {
            log_.debug("nodeDisconnected");
            waitAMSPrompt(TelnetPromptMessage.getPrompt(user_.getName()));
        } else {
            try {
                synchronized (this) {
                    // Object.wait needs this monitor, which nodeDisconnected also holds when it
                    // calls notifyAll.
                    wait(5000);
                }
                waitAMSPrompt(TelnetPromptMessage.getPrompt(user_.getName()));
            } catch (InterruptedException e) {
                // nothing to do
            }
        }
    }

    /**
     * リソースの開放を行う。このインスタンスのメソッドは呼び出すことができない。
     */
    public void close() {
        // The finally block clears the identifiers and unregisters the listener even if a runtime
        // exception escapes the close.
        log_.debug("close");
        try {
            if (accessManagementStream_ != null) {
                try {
                    log_.debug("accessManagementStream_.close()");
                    accessManagementStream_.close();
                } catch (IOException e) {
                    log_.warn("", e);
                }
            }
        } finally {
            taskID_ = null;
            nodeName_ = null;
            amsSubscriber_.removeListener(this);
        }
    }

    /**
     * @see voss.configurator.autotelnet.TelnetPrompt#sendCommand(java.lang.String)
     */
    public String sendCommand(String command) throws IOException {
        log_.debug("send :" + command);
        // The flag starts true, so commands are refused before the first connectNode as well as
        // after a disconnect.
        if (nodeDisconnected_) {
            throw new IOException(nodeName_ + " disconnected");
        }
        String result = telnetPrompt_.sendCommand(command);
        log_.debug("receive :" + result);
        // If the command ended the node login, the server's disconnect handling is awaited;
        // otherwise an empty result while the flag is set is reported as a disconnect rather than
        // returned.
        if (!telnetPrompt_.isLogin()) {
            waitForNodeDisconnectedEvent();
        } else {
            if (nodeDisconnected_ && result.length() == 0) {
                throw new IOException(nodeName_ + " disconnected");
            }
        }
        return result;
    }

    /**
     * @see voss.configurator.server.amstransport.AMSNotificationListener#nodeDisconnected(voss.configurator.server.amstransport.NodeDisconnectEvent)
     */
    public void nodeDisconnected(NodeDisconnectEvent event) {
        // Only an event whose task ID and node name both equal the current ones counts; an event
        // with no task ID is always ignored, even when the node name matches.
        if (event.getTaskID() != null && event.getTaskID().equals(taskID_)) {
            if (event.getNodeName() != null && event.getNodeName().equals(nodeName_)) {
                // Runs on the notifier's thread; the flag, the interrupt and notifyAll happen
                // under the same monitor that waitForNodeDisconnectedEvent waits on.
                synchronized (this) {
                    log_.debug("nodeDisconnected");
                    nodeDisconnected_ = true;
                    if (interruptableIO_ != null) {
                        interruptableIO_.interrupt("node disconnected");
                    }
                    notifyAll();
                }
            }
        }
    }

    /**
     * @see voss.configurator.server.amstransport.AMSNotificationListener#managementSessionDisconnected(voss.configurator.server.amstransport.ManagementSessionDisconnectedEvent)
     */
    public void managementSessionDisconnected(ManagementSessionDisconnectedEvent event) {
        // Loss of the management session closes the whole server connection, not just the node.
        close();
    }

    /**
     * User Exitの場合対応する
     */
    public void doUserExit() {
        // Interrupts only a read that is blocked waiting; it does nothing before connectNode or
        // while no read is pending.
        if (interruptableIO_ != null) {
            if (interruptableIO_.isWaiting()) {
                interruptableIO_.interruptByUser("user exit");
            }
        }
    }
}
