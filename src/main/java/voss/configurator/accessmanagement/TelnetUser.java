/*
 * Wraps the User returned by LoggedInUserGettable when the object is built, and delegates name,
 * groups, permission checks and display name to it. It adds a configurator flag, which
 * SyslogWriter logs as the user type, and the client address. The constructor throws
 * AuthenticationException when no user is logged in, so every instance holds a non-null user.
 */
package voss.configurator.accessmanagement;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;

import voss.configurator.aaa.Group;
import voss.configurator.aaa.Subject;
import voss.configurator.aaa.User;

/**
 * テルネット接続されたユーザーの情報を持つクラス。
 */
public class TelnetUser implements User {
  private final boolean isConfigurator_;

  private final User user_;

  private final InetAddress inetAddress_;

  private final LoggedInUserGettable loggedInUserGettable_;

  public TelnetUser(boolean isConfigurator,
      LoggedInUserGettable loggedInUserGettable, InetAddress inetAddress)
      throws IOException, AuthenticationException {
    this.loggedInUserGettable_ = loggedInUserGettable;
    this.isConfigurator_ = isConfigurator;
    user_ = loggedInUserGettable_.getLoggedInUser();
    if (user_ == null) {
      throw new AuthenticationException();
    }
    inetAddress_ = inetAddress;
  }


  public boolean isConfigurator() {
    return this.isConfigurator_;
  }

  public boolean isAllowed(Subject subject) {
    return user_.isAllowed(subject);
  }

  public String getName() {
    return user_.getName();
  }

  public Collection<Group> getBelongedGroups() {
    return user_.getBelongedGroups();
  }

  public InetAddress getInetAddress() {
    return this.inetAddress_;
  }

  @Override
  public String toString() {
    return "TelnetUser[" + this.user_ + "]";
  }

  public String getDisplayName() {
    return user_.getDisplayName();
  }

  /**
   * Callback that supplies the logged-in user; it is called once, in the constructor, and its
   * IOException passes straight out of the constructor.
   */
  public interface LoggedInUserGettable {
    User getLoggedInUser() throws IOException;
  }
}
