package voss.configurator.aaa;

import java.util.Collection;

/**
 * ユーザ.
 */

public interface User {

    /**
     * subjectに対してアクセス権があるかどうかを確認する.
     * 
     * @param subject
     * @return
     */
    boolean isAllowed(Subject subject);

    /**
     * ユーザ名を返す。
     * 
     * @return
     */
    String getName();

    /*
     * 所属するグループを返す。
     * 
     * @return
     */
    Collection<Group> getBelongedGroups();

    /**
     * 表示用名称を返す。
     * 
     * @return
     */
    String getDisplayName();
}
