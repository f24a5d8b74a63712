/*
 * Checks that AuthenticatorFactory chooses the authenticator class by whether the client address
 * appears in the configurator.ips property. A listed address gives the configurator authenticator,
 * and any other address gives the outside one. The properties are set on the JVM-wide System
 * properties and persist between tests, so each test sets both itself.
 */
package voss.configurator.accessmanagement;

import java.net.InetAddress;

import junit.framework.TestCase;

public class RequestClientSystemJudgeTest extends TestCase {

    public void test01() throws Exception {
        System.getProperties().setProperty("aaa.url", "http://127.0.0.1:12345/");

        // 自分自身をConfiguratorに設定する
        System.getProperties().setProperty("configurator.ips", "127.0.0.1");

        AuthenticatorFactory authenticatorFactory = new AuthenticatorFactory(InetAddress.getByName("localhost"), null, null);
        Authenticator authenticator = authenticatorFactory.create();

        // 認証のクラスが振り分けられる。
        assertEquals(authenticator.getClass(), AuthenticatorForConfiguraterAccess.class);
    }

    public void test02() throws Exception {
        System.getProperties().setProperty("aaa.url", "http://127.0.0.1:12345/");

        // 自分自身をConfiguratorとは違うアドレスに割り振り
        System.getProperties().setProperty("configurator.ips", "127.0.0.2");

        AuthenticatorFactory authenticatorFactory = new AuthenticatorFactory(InetAddress.getByName("localhost"), null, null);
        Authenticator authenticator = authenticatorFactory.create();

        // 認証のクラスが振り分けられる。
        assertEquals(authenticator.getClass(), AuthenticatorForOutsideAccess.class);
    }

}
