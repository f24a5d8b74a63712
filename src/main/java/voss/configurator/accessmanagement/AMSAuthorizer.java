/*
 * Authorizes a user for a subject by asking the inherited authorizer first and, only when it
 * refuses, deciding by command type. Any TelnetCommand is then allowed, except an EnableCommand,
 * which is allowed only to members of a group named "administrators". The group check walks the
 * user's groups in order and stops at the first match.
 */
package voss.configurator.accessmanagement;

import java.util.Iterator;

import voss.configurator.aaa.Group;
import voss.configurator.aaa.Subject;
import voss.configurator.aaa.User;
import voss.configurator.accessmanagement.commands.EnableCommand;
import voss.configurator.accessmanagement.commands.TelnetCommand;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.authorization.DefaultAuthorizer;

public class AMSAuthorizer extends DefaultAuthorizer {

    /**
     * コンストラクタ.
     * 
     * @param ds
     */
    public AMSAuthorizer(IpinfraDataStore ds) {
        super(ds);
    }

    /**
     * アクセス権限の確認.<br>
     * defaultAuthorizerでAAAパラメーターでのアクセス確認.<br>
     * それで許可されない場合、telnetコマンドは許可し、イネーブルコマンドはadministratorsグループのみ許可する。
     */
    @Override
    public boolean isAllowed(Subject subject, User user) {

        // The inherited decision wins whenever it allows, so the fallback below can only widen
        // access, never narrow it.
        if (super.isAllowed(subject, user)) {
            return true;
        }

        // telnetコマンドは許可する
        if (subject instanceof TelnetCommand) {
            // イネーブルコマンドは管理者グループのみ
            if (subject instanceof EnableCommand) {
                // administratorsグループであればtrueほかはfalse
                return isAdministrators(user);
            }
            // Reached for a TelnetCommand that is not an EnableCommand.
            return true;
        }
        // A subject that is not a TelnetCommand and was refused by the inherited check stays
        // refused.
        return false;
    }

    /**
     * administratorsにふくまれるか？
     * 
     * @param user
     * @return
     */
    private boolean isAdministrators(User user) {
        for (Iterator iterator = user.getBelongedGroups().iterator(); iterator.hasNext();) {
            Group group = (Group) iterator.next();
            // The comparison is exact and case-sensitive, so a group named "Administrators" does
            // not match.
            if (group.getName().equals("administrators")) {
                return true;
            }
        }
        return false;
    }

}
