/*
 * Chooses how a telnet connection is authenticated from the client's address. If the host address
 * is listed in the configurator.ips system property, the connection gets an authenticator that
 * only reads a user name from the telnet stream. Otherwise it gets one that checks the integrated
 * AAA client's login state for that address. The list is rebuilt from the property on each
 * create() call, so a changed property is seen by the next connection.
 */
package voss.configurator.accessmanagement;

import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.IntegratedAAAClient;

/**
 * 認証方式を選定してAuthenticatorをStrategy pattern Factory メソッドで作成する。
 * 
 */
public class AuthenticatorFactory {
    private final InetAddress inetAddress_;
    private final TelnetIO telnetIO_;
    private final IntegratedAAAClient integratedAAAClient_;
    private static Log log_ = LogFactory.getLog(AuthenticatorFactory.class);

    /**
     * コンストラクタ.
     * 
     * @param inetAddress
     * @param telnetIO
     * @param integratedAAAClient
     */
    public AuthenticatorFactory(InetAddress inetAddress, TelnetIO telnetIO, IntegratedAAAClient integratedAAAClient) {
        inetAddress_ = inetAddress;
        telnetIO_ = telnetIO;
        integratedAAAClient_ = integratedAAAClient;
    }

    /**
     * Factoryメソッド.
     */
    public Authenticator create() {
        if (isConfigurater()) {
            // コンフィグレータ用のみの認証を行う
            log_.debug("+- ClientSystem : Configurater");
            return new AuthenticatorForConfiguraterAccess(inetAddress_, telnetIO_);
        }
        // コンフィグレータ以外
        log_.debug("+- ClientSystem : Outside");
        return new AuthenticatorForOutsideAccess(inetAddress_, integratedAAAClient_);
    }

    /*
     * コンフィグレータかどうか。
     */
    private boolean isConfigurater() {
        ConfiguratorIpList cfilps = new ConfiguratorIpList();
        // Matching uses the textual host address, and list entries are not trimmed, so each entry
        // must be written exactly as getHostAddress() returns it.
        return cfilps.isConfigurator(inetAddress_.getHostAddress());
    }
}
