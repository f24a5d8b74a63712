/*
 * Supplies pooled JDBC connections to a MySQL database whose URL, user and password come from
 * system properties. One instance is built eagerly when the class is initialized, so those
 * properties must be set before the class is first used. The constructor wires a commons-dbcp
 * pool: a DriverManager-based factory makes raw connections, a poolable factory wraps them, and a
 * PoolingDataSource hands them out. getConnection retries on communication failures.
 * isDsabledSavingToDb lets callers skip database work when no URL is configured.
 */
package voss.configurator.logsearcher.model.dao;

import com.mysql.jdbc.CommunicationsException;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;

/**
 * データソースを管理するクラス.
 * 
 */
public class ConnectionManager {

    // 接続先情報
    private final String mysqlUrl = System.getProperty("logsearcher.jdbc.url");

    private final String mysqlUser = System.getProperty("logsearcher.DB.user");

    private final String mysqlPassword = System.getProperty("logsearcher.DB.password");

    /**
     * Retry bound. Counting starts at 1 and the exception is rethrown only once the count exceeds
     * 5, so up to six attempts are made.
     */
    private final int GET_CONNECTION_MAX_RETRY_COUNT = 5;

    private final Log log = LogFactory.getLog(ConnectionManager.class);

    private final PoolingDataSource dataSource;

    /**
     * インスタンスです.
     */
    private static ConnectionManager instance = new ConnectionManager();

    /**
     * インスタンスを返します.
     * 
     * @return ConnectionManager のインスタンス
     */
    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * ConnectionManager のインスタンスを生成します.
     */
    private ConnectionManager() {

        try {
            // Loading the driver class lets DriverManager find a MySQL driver for the URL.
            Class.forName("com.mysql.jdbc.Driver");
            // StackObjectPool hands out the most recently returned idle connection first.
            ObjectPool pool = new StackObjectPool();
            ConnectionFactory conFactory = new DriverManagerConnectionFactory(mysqlUrl, mysqlUser, mysqlPassword);
            // 生成時にプールへ自身を登録する
            new PoolableConnectionFactory(conFactory, pool, null, null, false, true);
            dataSource = new PoolingDataSource(pool);
        } catch (Throwable t) {
            // This runs from the static field initializer, so a failure here makes class
            // initialization fail and leaves getInstance unreachable.
            throw new RuntimeException(t);
        }

    }

    /**
     * 自動コミットのコネクションを取得します.リトライ処理を行います。
     * 
     * @return コネクション
     */
    public Connection getConnection() throws SQLException {
        return getConnection(1);
    }

    private Connection getConnection(int count) throws SQLException {
        try {
            // Only CommunicationsException is retried; any other SQLException goes straight to the
            // caller.
            return dataSource.getConnection();
        } catch (CommunicationsException e) {
            log.debug("getConnection count[" + count + "]");
            // Each retry follows at once, with no delay. The exception thrown to the caller is the
            // one from the sixth failure.
            if (count > GET_CONNECTION_MAX_RETRY_COUNT) {
                throw e;
            } else {
                return getConnection(count + 1);
            }
        }

    }

    /**
     * データベースへの保存機能が無効かどうかを返します。
     */
    public boolean isDsabledSavingToDb() {
        // A missing or empty URL property means saving to the database is off.
        if (mysqlUrl == null || mysqlUrl.length() == 0) {
            return true;
        }
        return false;
    }

}
