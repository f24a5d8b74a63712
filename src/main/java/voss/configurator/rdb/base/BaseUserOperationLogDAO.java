package voss.configurator.rdb.base;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.criterion.Order;

import voss.configurator.rdb.UserOperationLog;
import voss.configurator.rdb.dao.UserOperationLogDAO;
import voss.configurator.rdb.dao._RootDAO;

public abstract class BaseUserOperationLogDAO extends _RootDAO {

	/**
	 * The field is public and mutable, so callers can replace the shared instance directly.
	 */
	public static UserOperationLogDAO instance;

	/**
	 * Return a singleton of the DAO
	 */
	public static UserOperationLogDAO getInstance () {
		// Built lazily on the first call, with no locking around the null check.
		if (null == instance) instance = new UserOperationLogDAO();
		return instance;
	}

	public Class getReferenceClass () {
		return voss.configurator.rdb.UserOperationLog.class;
	}

	public Order getDefaultOrder () {
		// No default ordering is defined for this entity.
		return null;
	}

	/**
	 * Cast the object as a voss.configurator.rdb.UserOperationLog
	 */
	public UserOperationLog cast (Object object) {
		// A null argument is returned as null. Any other type throws ClassCastException.
		return (UserOperationLog) object;
	}

	public UserOperationLog get(java.lang.Integer key)
	{
		return (UserOperationLog) get(getReferenceClass(), key);
	}

	/**
	 * Load an object from the database by primary key.
	 */
	public UserOperationLog get(java.lang.Integer key, Session s)
	{
		return (UserOperationLog) get(getReferenceClass(), key, s);
	}

	/**
	 * Load an object from the database by primary key.
	 */
	public UserOperationLog load(java.lang.Integer key)
	{
		return (UserOperationLog) load(getReferenceClass(), key);
	}

	/**
	 * Load an object from the database by primary key.
	 */
	public UserOperationLog load (java.lang.Integer key, Session s)
	{
		return (UserOperationLog) load(getReferenceClass(), key, s);
	}


	/**
	 * Load an object from the database by primary key and initialize it if needed.
	 */
	public UserOperationLog loadInitialize (java.lang.Integer key, Session s)
	{
		UserOperationLog obj = load(key, s);
		// Hibernate.initialize loads an uninitialized proxy now, while s is open, so later field
		// access does not need the session.
		if (!Hibernate.isInitialized(obj)) {
			Hibernate.initialize(obj);
		}
		return obj;
	}



	public List<UserOperationLog> findAll() {
		return super.findAll();
	}


	/**
	 * The raw list from the base class is returned under an unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	public List<UserOperationLog> findAll(Order defaultOrder) {
		return super.findAll(defaultOrder);
	}

	@SuppressWarnings("unchecked")
	public List<UserOperationLog> findAll(Session s, Order defaultOrder) {
		return super.findAll(s, defaultOrder);
	}


	/**
	 * Save a new instance of the voss.configurator.rdb.UserOperationLog class and return its id.
	 */
 	public Integer save(UserOperationLog userOperationLog)
	{
		// The generated key must be an Integer, or this cast throws ClassCastException.
		return (Integer) super.save(userOperationLog);
	}


	/**
	 * Save a new instance of the voss.configurator.rdb.UserOperationLog class and return its id.
	 */
 	public Integer save(UserOperationLog userOperationLog, Session s)
	{
		return (Integer) save((Object) userOperationLog, s);
	}

	/**
	 * Save or update an instance of the voss.configurator.rdb.UserOperationLog class.
	 * An entry that does not exist will be added, and an existing entry will be updated.
	 */
 	public void saveOrUpdate(UserOperationLog userOperationLog)
	{
		saveOrUpdate((Object) userOperationLog);
	}


	/**
	 * Save or update an instance of the voss.configurator.rdb.UserOperationLog class.
	 * An entry that does not exist will be added, and an existing entry will be updated.
	 */
 	public void saveOrUpdate(UserOperationLog userOperationLog, Session s)
	{
		saveOrUpdate((Object) userOperationLog, s);
	}



	/**
	 * Update a persistent instance of the voss.configurator.rdb.UserOperationLog class.
	 */
 	public void update(UserOperationLog userOperationLog)
	{
		update((Object) userOperationLog);
	}


	/**
	 * Update a persistent instance of the voss.configurator.rdb.UserOperationLog class.
	 */
 	public void update(UserOperationLog userOperationLog, Session s)
	{
		update((Object) userOperationLog, s);
	}


 	public void delete(java.lang.Integer id)
	{
		// The entity is fetched through load first, because the removal overloads take an entity,
		// not a key.
		delete((Object) load(id));
	}

 	public void delete(java.lang.Integer id, Session s)
	{
		// The load and the delete both use s, so the entity is bound to the session that removes
		// it.
		delete((Object) load(id, s), s);
	}

 	public void delete(UserOperationLog userOperationLog)
	{
		delete((Object) userOperationLog);
	}


	public void delete(UserOperationLog userOperationLog, Session s)
	{
		delete((Object) userOperationLog, s);
	}


	public void refresh(UserOperationLog userOperationLog, Session s) {
		refresh((Object) userOperationLog, s);
	}



}
