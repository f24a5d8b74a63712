/*
 * Lazily builds one Hibernate SessionFactory for the process from the config file and hands out
 * new sessions from it.
 */
package voss.configurator.rdb;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Hibernate のセッションを作る。設定は conf/hibernate.cfg.xml(作業ディレクトリからの相対パス)。
 * getSession() は呼ぶたびに新しいセッションを開く。閉じるのは呼び出し側。
 */
public class SessionManager {
	private static final Log log_ = LogFactory.getLog(SessionManager.class);

	public static final String CONFIG_FILE = "conf/hibernate.cfg.xml";

	private static SessionManager instance_;

	private final SessionFactory sessionFactory_;

	private SessionManager() {
		log_.debug("building SessionFactory from " + CONFIG_FILE);
		// The path resolves against the working directory. If building fails, the exception leaves
		// getInstance and instance_ stays null, so the next call tries again.
		this.sessionFactory_ = new Configuration().configure(new File(CONFIG_FILE)).buildSessionFactory();
	}

	/**
	 * synchronized so that concurrent first calls build only one factory.
	 */
	public static synchronized SessionManager getInstance() {
		if (instance_ == null) {
			instance_ = new SessionManager();
		}
		return instance_;
	}

	public Session getSession() {
		return this.sessionFactory_.openSession();
	}
}
