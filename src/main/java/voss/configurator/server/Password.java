/*
 * Command-line tool that changes the application password stored in a file data store. The
 * constructor runs the whole exchange in order: load the store as a privileged user, check the
 * current password read from standard input, read and add a new password, save the store and print
 * a confirmation. If no password record exists yet, the current-password check is skipped. A wrong
 * current password ends with AuthenticationException before anything is saved.
 */
package voss.configurator.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.document.ApplicationPassword;
import voss.configurator.document.DocumentException;
import voss.configurator.document.InvalidPasswordException;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.IpinfraDataStoreImpl;
import voss.configurator.document.datastore.FileDataStore;
import voss.configurator.document.table.NotFoundRecordException;

public class Password {
  private IpinfraDataStore dataStore_;
  private final BufferedReader in_ =
    new BufferedReader(new InputStreamReader(System.in));
  
  public Password(String dataStoreFileName)
  throws DocumentException, IOException, AuthenticationException {
    loadDataStore(dataStoreFileName);
    inputOldPassword();
    inputNewPassword();
    saveDataStore();
    System.out.println("Password changed!");
  }
  
  private void inputOldPassword()
  throws IOException, AuthenticationException {
    ApplicationPassword old;
    try {
      old = ApplicationPassword.getInstance(dataStore_);
    } catch (NotFoundRecordException ignore) {
      System.out.println("Not set current password");
      return;
    }
    System.out.print("Current password: ");
    if (old.authenticate(readLine()) == false)
      throw new AuthenticationException("Authentication failure");
  }

  private String readLine() throws IOException {
    return in_.readLine();
  }

  private void inputNewPassword() throws IOException {
    // Prompts again until ApplicationPassword accepts the input; only InvalidPasswordException
    // causes a retry, and other failures propagate.
    for(;;) {
      System.out.print("Enter new password: ");
      try {
        dataStore_.add(new ApplicationPassword(readLine()));
        return;
      } catch (InvalidPasswordException e) {
        System.out.println("Invalid password character");
      }
    }
  }
  
  private void saveDataStore() throws IOException {
    dataStore_.save();
  }

  private void loadDataStore(String dataStoreFileName)
  throws IOException, DocumentException {
    File dataFile = new File(dataStoreFileName);
    dataStore_ = new IpinfraDataStoreImpl(FileDataStore.newInstance(dataFile));
    dataStore_.load(new PrivilegedUser());
  }

  /**
   * Expects the data store file path as the first argument; failures are printed as stack traces.
   */
  public static void main(String[] args) {
    try {
      new Password(args[0]);
    } catch (DocumentException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (AuthenticationException e) {
      e.printStackTrace();
    }
  }
}
