/*
 * Keeps one shared table of exclusive node locks keyed by node name, reached only through
 * getInstance. A lock is owned by the pair of user name and TelnetIO, so one user on two telnet
 * sessions counts as two owners. Every instance method is synchronized on the single instance,
 * which makes each check-then-update on the map atomic. unlockPrivileged removes a lock whatever
 * its owner. unlock(User, TelnetIO) collects the owner's nodes first and releases them afterwards.
 */
package voss.configurator.accessmanagement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.User;

/**
 * 排他ロックの入手／開放を行うクラス。
 * 処理はsynchronized。
 */
public class NodeLockManager {
  private static final Log log = LogFactory.getLog(NodeLockManager.class);

  private static NodeLockManager instance = null;

  /**
   * Created lazily on first call; the method is synchronized so two first callers cannot each
   * build an instance and end up with separate lock tables.
   */
  public static synchronized NodeLockManager getInstance() {
    if (instance == null) {
      instance = new NodeLockManager();
    }
    return instance;
  }

  /**
   * 排他ロック可能なら入手できる。
   * 既に他システムが排他ロックを持っていたら、falseが返る。
   */
  public synchronized boolean lock(String nodeName, User user, TelnetIO io) throws NodeNotFoundException {
    // The node must be known to NodeDictionary, and this is checked before the map, so unknown
    // names never get an entry and throw NodeNotFoundException even when unlocked.
    if (NodeDictionary.getInstance().findNode(nodeName) == null) {
      throw new NodeNotFoundException();
    }
    if (!lockList.containsKey(nodeName)) {
      lockList.put(nodeName, new LockInfo(nodeName, user, io));
      return true;
    }
    LockInfo lockInfo = lockList.get(nodeName);
    // A repeated lock by the same owner succeeds and keeps the existing entry. Owners match by
    // user name string and TelnetIO equals, not by User identity.
    if (lockInfo.getUser().getName().equals(user.getName())&&lockInfo.getTelnetIO().equals(io)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * ロックされていないか、引数user, ioが排他ロックを所有している場合、trueを返す。trueの場合lockメソッドを実行しても成功する
   */
  public synchronized boolean isLockAvailable(String nodeName, User user, TelnetIO io) {
    if (!lockList.containsKey(nodeName)) {
      return true;
    }
    LockInfo lockInfo = lockList.get(nodeName);
    if (lockInfo.getUser().getName().equals(user.getName())&&lockInfo.getTelnetIO().equals(io)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 排他ロックが許可されている場合unlockを実行しtrueを返す.それ以外の場合、falseをかえす。
   */
  public synchronized boolean unlock(String nodeName, User user, TelnetIO io) {
    if (!lockList.containsKey(nodeName)) {
      return false;
    }

    // The key is known to exist at this point, so isLockAvailable is true only for the owner;
    // anyone else gets false and the lock stays.
    if (isLockAvailable(nodeName, user, io)) {
      lockList.remove(nodeName);
      return true;
    }
    return false;
  }

  /**
   * 強制的にロックを解除する。
   * 強制的に除去するため、isLockAvailable等と違い、ロックした者以外でも除去可能
   */
  public synchronized boolean unlockPrivileged(String nodeName) {
    if (!lockList.containsKey(nodeName)) {
      return false;
    }
    lockList.remove(nodeName);
    return true;
  }

  /**
   * 指定ユーザーが所有する全てのロックを解除する。
   */
  public synchronized void unlock(User user, TelnetIO io) {
    log.debug(new StringBuilder("unlock user: ").append(user.getName()).toString());
    // ユーザーが作成したロックのリストを作成する。
    List<String> unlockNodeNames = new ArrayList<String>();
    // Names are gathered before removing because unlock removes from lockList, and removing from a
    // HashMap while iterating its entrySet would throw ConcurrentModificationException.
    for (Map.Entry<String, LockInfo> entry: lockList.entrySet()) {
      if (isLockAvailable(entry.getKey(), user, io)) {
        unlockNodeNames.add(entry.getKey());
      }
    }

    // リストのロックを解除する
    for (String nodeName: unlockNodeNames) {
      unlock(nodeName, user, io);
    }
  }

  // 現在取得しているLockを取得する
  public synchronized Collection<LockInfo> allLocks() {
    // Returns a new list, so callers can iterate it after the monitor is released; the LockInfo
    // objects themselves are shared with the table.
    List<LockInfo> result = new ArrayList<LockInfo>();
    result.addAll(lockList.values());
    return result;
  }

  // インスタンス生成はgetInstanceからのみ許す
  private NodeLockManager() {
  }

  /**
   * At most one LockInfo per node name; a present key means the node is locked.
   */
  private final Map<String, LockInfo> lockList = new HashMap<String, LockInfo>();

  // lock情報の情報クラス
  public static class LockInfo {
    private final User user;
    private final String nodeName;
    private final TelnetIO telnetIO;

    public LockInfo(String nodeName, User user, TelnetIO telnetIO) {
      this.user = user;
      this.nodeName = nodeName;
      this.telnetIO = telnetIO;
    }

    public String getNodeName() {
      return nodeName;
    }

    public User getUser() {
      return user;
    }

    public TelnetIO getTelnetIO() {
      return telnetIO;
    }
  }

}
