package voss.configurator.rdb.base;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.criterion.Order;

import voss.configurator.rdb.ProhibitedHost;
import voss.configurator.rdb.dao.ProhibitedHostDAO;
import voss.configurator.rdb.dao._RootDAO;

public abstract class BaseProhibitedHostDAO extends _RootDAO {

	/**
	 * The field is public and mutable, so callers can replace the shared instance directly.
	 */
	public static ProhibitedHostDAO instance;

	/**
	 * Return a singleton of the DAO
	 */
	public static ProhibitedHostDAO getInstance () {
		// Built lazily on the first call, with no locking around the null check.
		if (null == instance) instance = new ProhibitedHostDAO();
		return instance;
	}

	public Class getReferenceClass () {
		return voss.configurator.rdb.ProhibitedHost.class;
	}

	public Order getDefaultOrder () {
		// No default ordering is defined for this entity.
		return null;
	}

	/**
	 * Cast the object as a voss.configurator.rdb.ProhibitedHost
	 */
	public ProhibitedHost cast (Object object) {
		// A null argument is returned as null. Any other type throws ClassCastException.
		return (ProhibitedHost) object;
	}

	public ProhibitedHost get(java.lang.Integer key)
	{
		return (ProhibitedHost) get(getReferenceClass(), key);
	}

	/**
	 * Load an object from the database by primary key.
	 */
	public ProhibitedHost get(java.lang.Integer key, Session s)
	{
		return (ProhibitedHost) get(getReferenceClass(), key, s);
	}

	/**
	 * Load an object from the database by primary key.
	 */
	public ProhibitedHost load(java.lang.Integer key)
	{
		return (ProhibitedHost) load(getReferenceClass(), key);
	}

	/**
	 * Load an object from the database by primary key.
	 */
	public ProhibitedHost load (java.lang.Integer key, Session s)
	{
		return (ProhibitedHost) load(getReferenceClass(), key, s);
	}


	/**
	 * Load an object from the database by primary key and initialize it if needed.
	 */
	public ProhibitedHost loadInitialize (java.lang.Integer key, Session s)
	{
		ProhibitedHost obj = load(key, s);
		// Hibernate.initialize loads an uninitialized proxy now, while s is open, so later field
		// access does not need the session.
		if (!Hibernate.isInitialized(obj)) {
			Hibernate.initialize(obj);
		}
		return obj;
	}



	public List<ProhibitedHost> findAll() {
		return super.findAll();
	}


	/**
	 * The raw list from the base class is returned under an unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	public List<ProhibitedHost> findAll(Order defaultOrder) {
		return super.findAll(defaultOrder);
	}

	@SuppressWarnings("unchecked")
	public List<ProhibitedHost> findAll(Session s, Order defaultOrder) {
		return super.findAll(s, defaultOrder);
	}


	/**
	 * Save a new instance of the voss.configurator.rdb.ProhibitedHost class and return its id.
	 */
 	public Integer save(ProhibitedHost prohibitedHost)
	{
		// The generated key must be an Integer, or this cast throws ClassCastException.
		return (Integer) super.save(prohibitedHost);
	}


	/**
	 * Save a new instance of the voss.configurator.rdb.ProhibitedHost class and return its id.
	 */
 	public Integer save(ProhibitedHost prohibitedHost, Session s)
	{
		return (Integer) save((Object) prohibitedHost, s);
	}

	/**
	 * Save or update an instance of the voss.configurator.rdb.ProhibitedHost class.
	 * An entry that does not exist will be added, and an existing entry will be updated.
	 */
 	public void saveOrUpdate(ProhibitedHost prohibitedHost)
	{
		saveOrUpdate((Object) prohibitedHost);
	}


	/**
	 * Save or update an instance of the voss.configurator.rdb.ProhibitedHost class.
	 * An entry that does not exist will be added, and an existing entry will be updated.
	 */
 	public void saveOrUpdate(ProhibitedHost prohibitedHost, Session s)
	{
		saveOrUpdate((Object) prohibitedHost, s);
	}



	/**
	 * Update a persistent instance of the voss.configurator.rdb.ProhibitedHost class.
	 */
 	public void update(ProhibitedHost prohibitedHost)
	{
		update((Object) prohibitedHost);
	}


	/**
	 * Update a persistent instance of the voss.configurator.rdb.ProhibitedHost class.
	 */
 	public void update(ProhibitedHost prohibitedHost, Session s)
	{
		update((Object) prohibitedHost, s);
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

 	public void delete(ProhibitedHost prohibitedHost)
	{
		delete((Object) prohibitedHost);
	}


	public void delete(ProhibitedHost prohibitedHost, Session s)
	{
		delete((Object) prohibitedHost, s);
	}


	public void refresh(ProhibitedHost prohibitedHost, Session s) {
		refresh((Object) prohibitedHost, s);
	}



}
