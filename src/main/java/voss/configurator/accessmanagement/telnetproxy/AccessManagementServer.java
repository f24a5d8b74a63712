/*
 * Runs the telnet proxy daemon. main builds the server from a properties-file path, starts its
 * thread and waits on it. The constructor copies that file into the JVM system properties before
 * getting the logger, so run can read its listening port from "ams.port". run opens a server
 * socket with a backlog of 5 and starts a NodeConnectionObserver. It then loops for the life of
 * the process, giving each accepted socket its own AccessManagementSession thread.
 */
package voss.configurator.accessmanagement.telnetproxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.accessmanagement.NodeConnectionObserver;

/**
 * <p>
 * サーバ側Access Managementデーモン。
 * 
 */
public class AccessManagementServer extends Thread {
  /**
   * Static logger, assigned in the constructor after the properties file has been applied, on the
   * success path and on both failure paths, so run can always use it.
   */
  private static Log log_;

  private ServerSocket serverSocket_;

  public static void main(String[] args) {
    // args[0] must name an existing properties file; otherwise the constructor throws
    // IllegalArgumentException before any thread exists.
    AccessManagementServer daemon = new AccessManagementServer(args);
    daemon.start();
    try {
      // Joining keeps main alive, because the server thread is a daemon and would not keep the JVM
      // running on its own.
      daemon.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return;
  }

  public AccessManagementServer(String[] args) {
    if (args.length <= 0) {
      throw new IllegalArgumentException("error. set propertie file path");
    }
    if (!new File(args[0]).exists()) {
      throw new IllegalArgumentException("not found properties file : "
                                         + args[0]);
    }
    try {
      setSystemProperties(args[0]);
      log_ = LogFactory.getLog(AccessManagementServer.class);
    } catch (FileNotFoundException e) {
      log_ = LogFactory.getLog(AccessManagementServer.class);
      log_.warn("", e);
    } catch (IOException e) {
      log_ = LogFactory.getLog(AccessManagementServer.class);
      log_.warn("", e);
    }
    // The daemon flag has to be set before start(), which main calls only after construction
    // returns.
    setDaemon(true);
  }

  @Override
  public void run() {
    try {
      // A missing or non-numeric "ams.port" makes parseInt throw NumberFormatException, which this
      // IOException catch does not handle.
      serverSocket_ = new ServerSocket(Integer.parseInt(System
        .getProperty("ams.port")), 5);
    } catch (IOException e) {
      log_.fatal("cannot start server.", e);
      return;
    }

    log_.info("accept start");
    new NodeConnectionObserver().start();
    System.out.println("Telnet proxy service started.");

    // Failures from accept or from creating or starting a session, including any Throwable, are
    // logged and the loop continues.
    while (true) {
      try {
        new AccessManagementSession(serverSocket_.accept()).start();
      } catch (IOException e) {
        log_.error(e);
      } catch (Throwable t) {
        log_.error(t);
      }
      try {
        // This one-second pause follows every accept or failure, so at most about one new
        // connection is taken per second.
        sleep(1000);
      } catch (InterruptedException e) {
        log_.debug(e);
      }
    }
  }

  private void setSystemProperties(String propFilePath)
      throws FileNotFoundException, IOException {
    Properties prop = new Properties();
    FileInputStream in = new FileInputStream(propFilePath);
    try {
      prop.load(in);
    } finally {
      in.close();
    }

    // Only String keys are copied, and each one overwrites any system property of the same name.
    for (Object key : prop.keySet()) {
      if (key instanceof String) {
        System.getProperties().setProperty((String) key,
          prop.getProperty((String) key));
      }
    }
  }

}
