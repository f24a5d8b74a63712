/*
 * Authenticates a configurator-side connection by prompting on the telnet stream for a user name
 * and accepting the line that comes back; no password is read. The user is built from that name
 * against the data store held by DataStoreManager. The TelnetUser gets a holder whose user is
 * fixed at login, with the flag passed as true.
 */
package voss.configurator.accessmanagement;

import java.io.IOException;
import java.net.InetAddress;

import voss.configurator.aaa.User;
import voss.configurator.document.DocumentUser;
import voss.configurator.document.remote.DataStoreManager;

/**
 * コンフィグレータ用認証を行う。
 * 
 */
public class AuthenticatorForConfiguraterAccess implements Authenticator {
    private final InetAddress inetAddress_;
    private final TelnetIO telnetIO_;

    /**
     * コンストラクタ.
     * 
     * @param inetAddress
     * @param telnetIO
     */
    public AuthenticatorForConfiguraterAccess(InetAddress inetAddress, TelnetIO telnetIO) {
        inetAddress_ = inetAddress;
        telnetIO_ = telnetIO;
    }

    public TelnetUser authenticate() throws AuthenticationException, IOException {
        // ユーザ名入力
        String userName = getUserName();
        // A null from readLine() is the only rejection here; an empty line is accepted as a user
        // name.
        if (userName == null) {
            throw new AuthenticationException();
        }
        // インスタンス変数userを生成して参照するようにしている。
        UserGetter userGetter = new UserGetter();
        // The holder is a nested class, so its private field can be set directly after
        // construction.
        userGetter.user = new DocumentUser(userName, DataStoreManager.getInstance().getDataStore());
        return new TelnetUser(true, userGetter, inetAddress_);
    }

    /**
     * ユーザ名の入力をおこなう.
     */
    private String getUserName() throws IOException {
        // The prompt is written before reading, so the client sees the login prompt first.
        telnetIO_.write(TelnetPromptMessage.getLoginPrompt());
        return telnetIO_.readLine();
    }

    /**
     * ログインユーザを保持する.<br>
     */
    private static class UserGetter implements TelnetUser.LoggedInUserGettable {
        private User user;

        /**
         * ログインユーザを取得する.
         */
        public User getLoggedInUser() {
            // Always returns the user set in authenticate(), without checking anything again.
            return user;
        }
    }
}
