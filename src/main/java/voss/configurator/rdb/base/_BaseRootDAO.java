/*
 * Subclasses name the mapped class and a default order. Each operation comes in two forms: one
 * runs on a caller's session, and the other wraps that call in a session of its own. Writes go
 * through write, so commit, rollback and close happen in one place.
 */
package voss.configurator.rdb.base;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;

import voss.configurator.rdb.SessionManager;

/**
 * DAO の基底クラス。
 * Session を受け取る操作はそのセッションで行い、トランザクションは呼び出し側に任せる。
 * Session を受け取らない操作は SessionManager から新しいセッションを開き、
 * 書き込みはトランザクションの中で行って、終わればセッションを閉じる。
 */
public abstract class _BaseRootDAO {

	/**
	 * Class used for the criteria in findAll.
	 */
	public abstract Class getReferenceClass();

	/**
	 * May return null, in which case findAll applies no ordering.
	 */
	public abstract Order getDefaultOrder();

	protected Session getSession() {
		return SessionManager.getInstance().getSession();
	}

	protected void closeSession(Session s) {
		// Null and already-closed sessions are ignored, so the finally blocks can call this
		// unconditionally.
		if (s != null && s.isOpen()) {
			s.close();
		}
	}

	/**
	 * 主キーで取り出す。無ければ null。
	 */
	protected Object get(Class refClass, Serializable key) {
		Session s = getSession();
		try {
			return get(refClass, key, s);
		} finally {
			closeSession(s);
		}
	}

	protected Object get(Class refClass, Serializable key, Session s) {
		return s.get(refClass, key);
	}

	/**
	 * 主キーで取り出す。無ければ ObjectNotFoundException。
	 * セッションを閉じたあとも使えるよう、中身を読み込んでから返す。
	 */
	protected Object load(Class refClass, Serializable key) {
		Session s = getSession();
		try {
			Object obj = load(refClass, key, s);
			// Forces the entity to load while the session is still open; the session closes in
			// finally, after which an uninitialized proxy could not be read.
			Hibernate.initialize(obj);
			return obj;
		} finally {
			closeSession(s);
		}
	}

	protected Object load(Class refClass, Serializable key, Session s) {
		return s.load(refClass, key);
	}

	public List findAll() {
		return findAll(getDefaultOrder());
	}

	public List findAll(Order defaultOrder) {
		Session s = getSession();
		try {
			return findAll(s, defaultOrder);
		} finally {
			closeSession(s);
		}
	}

	public List findAll(Session s, Order defaultOrder) {
		Criteria crit = s.createCriteria(getReferenceClass());
		if (defaultOrder != null) {
			crit.addOrder(defaultOrder);
		}
		return crit.list();
	}

	/**
	 * 1つのトランザクションで行う書き込み。
	 */
	private interface Write {
		Object run(Session s);
	}

	/**
	 * Runs one write in a fresh session and transaction: commit on success, rollback then rethrow
	 * on a RuntimeException, and close in every case.
	 */
	private Object write(Write w) {
		Session s = getSession();
		Transaction t = null;
		try {
			t = s.beginTransaction();
			Object result = w.run(s);
			t.commit();
			return result;
		} catch (RuntimeException e) {
			// t is still null if beginTransaction itself threw.
			if (t != null && t.isActive()) {
				t.rollback();
			}
			throw e;
		} finally {
			closeSession(s);
		}
	}

	protected Serializable save(final Object obj) {
		// The cast holds because run returns what Session.save returns, the generated identifier.
		return (Serializable) write(new Write() {
			public Object run(Session s) {
				return save(obj, s);
			}
		});
	}

	protected Serializable save(Object obj, Session s) {
		return s.save(obj);
	}

	protected void saveOrUpdate(final Object obj) {
		write(new Write() {
			public Object run(Session s) {
				saveOrUpdate(obj, s);
				return null;
			}
		});
	}

	protected void saveOrUpdate(Object obj, Session s) {
		s.saveOrUpdate(obj);
	}

	protected void update(final Object obj) {
		write(new Write() {
			public Object run(Session s) {
				update(obj, s);
				return null;
			}
		});
	}

	protected void update(Object obj, Session s) {
		s.update(obj);
	}

	protected void delete(final Object obj) {
		write(new Write() {
			public Object run(Session s) {
				delete(obj, s);
				return null;
			}
		});
	}

	protected void delete(Object obj, Session s) {
		s.delete(obj);
	}

	protected void refresh(Object obj, Session s) {
		s.refresh(obj);
	}
}
