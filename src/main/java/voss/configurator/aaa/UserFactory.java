package voss.configurator.aaa;

/**
 * ユーザファクトリ.
 */

public interface UserFactory {

    /**
     * ユーザを作成する。
     * 
     * @param userName
     * @return
     */
    User createUser(String userName);

    /**
     * ユーザを作成する。
     * 
     * @param userName
     * @param displayName
     * @return
     */
    User createUser(String userName, String displayName);

}
