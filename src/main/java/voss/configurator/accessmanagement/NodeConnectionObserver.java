/*
 * Accepts TCP connections on the port given by notify.port, keeps one session per configurator
 * address, and lets other code send that configurator "disconnect <node> <task>" lines.
 * Connections from addresses not in configurator.ips are closed at once. The session map is static
 * and guarded by synchronizing on it, so the static lookup methods see sessions registered by the
 * accept thread. A new connection from an address already present closes and replaces the old
 * session. Each notice and the read of its reply are serialized per session.
 */
package voss.configurator.accessmanagement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.document.Node;

/**
 * ノード接続監視を行う。<br>
 * コンフィグレータからの接続をnotify.portで受け付け、<br>
 * 切断が発生したら通知を流す<br>
 */
public class NodeConnectionObserver extends Thread {
    private static Log log_ = LogFactory.getLog(NodeConnectionObserver.class);
    /**
     * Keyed by textual host address; static so the static methods can reach sessions without an
     * observer instance.
     */
    private static Map<String, Session> map_ = new HashMap<String, Session>();
    /**
     * Read once when the observer is built, so later changes to configurator.ips are not seen.
     */
    private final ConfiguratorIpList ipList_ = new ConfiguratorIpList();
    
    private class Session{
        Socket socket_;
        BufferedReader in_;
        PrintWriter out_;
        
        public Session(Socket socket) {
            socket_ = socket;
        }
        
        public void ready() {
            try {
                in_ = new BufferedReader(new InputStreamReader(socket_.getInputStream()));
                // Auto-flush makes each println reach the configurator without an explicit flush.
                out_ = new PrintWriter(socket_.getOutputStream(), true);
            } catch (IOException e) {
                log_.error("failed create input/output stream", e);
                try {
                    socket_.close();
                } catch (IOException e1) {
                    log_.error(e1);
                }
            }
        }
        
        /**
         * Synchronized so two notices on the same session cannot interleave their writes and reply
         * reads.
         */
        public synchronized void notifyDisconnect(Node node, String task) {
            // 通知し、コンフィグレータからの応答を読み切る
            String write = "disconnect "+node.getName()+" "+task;
            out_.println(write);
            log_.debug("send to Configurator:" + write);
            try {
                // The do-while blocks for at least one reply line, then keeps reading while more
                // input is already buffered.
                do {
                    log_.debug("received from Configurator:" + in_.readLine());
                }while(in_.ready());
            } catch (IOException e) {
                log_.error("failed notify to configurator", e);
            }
            log_.debug("notice terminated");
        }
        
        public void close() {
            try {
                in_.close();
                out_.close();
                socket_.close();
            } catch (IOException e) {
                log_.error("failed I/O close", e);
            }
        }
    }

    @Override
    public void run() {
        // parseInt throws NumberFormatException if notify.port is unset or not a number, ending
        // the thread before any socket opens.
        int port = Integer.parseInt(System.getProperty("notify.port"));
        ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            log_.error("socket open error:"+port, e);
            // If the port cannot be bound, the observer stops without accepting anything.
            return;
        }
        log_.debug("accept start:"+port);
        
        try {
            for(;;) {
                Socket socket = serverSocket.accept();
                String address = socket.getInetAddress().getHostAddress();
                
                // Only addresses listed in configurator.ips may hold a session.
                if (!ipList_.isConfigurator(address)) {
                    log_.info("discard session:"+address+" is not Configurator.");
                    socket.close();
                    continue;
                }
                
                log_.info("connected Configurator:"+address);
                synchronized (map_) {
                    if (map_.containsKey(address)) {
                        // The old session is closed before replacement, so its socket is not left
                        // open.
                        Session s = map_.get(address);
                        s.close();
                        map_.remove(address);
                    }
                    Session session = new Session(socket);
                    session.ready();
                    map_.put(address, session);
                }
                log_.debug("number of session:"+map_.size());
            } 
        } catch (IOException e) {
            // An I/O error from accept() ends the loop; sessions already in the map stay there.
            log_.error("socket error", e);
        }
        
    }
    
    public static boolean isRegistedAddress(InetAddress inetAddress) {
        synchronized (map_) {
            return map_.containsKey(inetAddress.getHostAddress());            
        }
    }
    
    /**
     * ノードの切断をコンフィグレータに通知する。
     */
    public static void notifyDisconnect(InetAddress inetAddress, Node node, String task) {
        log_.debug("notifyDisconnect");
        String address = inetAddress.getHostAddress();
        Session session;
        synchronized (map_) {
            session = map_.get(address);
            // With no session for the address, the notice is only logged and nothing is sent.
            if (session == null) {
                log_.error(address + " is not registed");
                return;
            }
        }
        // Called outside the map lock, so waiting for a slow reply blocks only this session, not
        // lookups or the accept thread.
        session.notifyDisconnect(node, task);
    }
}
