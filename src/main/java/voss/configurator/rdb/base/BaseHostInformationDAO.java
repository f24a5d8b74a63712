package voss.configurator.rdb.base;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.criterion.Order;

import voss.configurator.rdb.HostInformation;
import voss.configurator.rdb.dao.HostInformationDAO;
import voss.configurator.rdb.dao._RootDAO;

public abstract class BaseHostInformationDAO extends _RootDAO {

	/**
	 * The field is public and mutable, so callers can replace the shared instance directly.
	 */
	public static HostInformationDAO instance;

	/**
	 * Return a singleton of the DAO
	 */
	public static HostInformationDAO getInstance () {
		// Built lazily on the first call, with no locking around the null check.
		if (null == instance) instance = new HostInformationDAO();
		return instance;
	}

	public Class getReferenceClass () {
		return voss.configurator.rdb.HostInformation.class;
	}

	public Order getDefaultOrder () {
		// No default ordering is defined for this entity.
		return null;
	}

	/**
	 * Cast the object as a voss.configurator.rdb.HostInformation
	 */
	public HostInformation cast (Object object) {
		// A null argument is returned as null. Any other type throws ClassCastException.
		return (HostInformation) object;
	}

	public HostInformation get(java.lang.Integer key)
	{
		return (HostInformation) get(getReferenceClass(), key);
	}

	/**
	 * Load an object from the database by primary key.
	 */
	public HostInformation get(java.lang.Integer key, Session s)
	{
		return (HostInformation) get(getReferenceClass(), key, s);
	}

	/**
	 * Load an object from the database by primary key.
	 */
	public HostInformation load(java.lang.Integer key)
	{
		return (HostInformation) load(getReferenceClass(), key);
	}

	/**
	 * Load an object from the database by primary key.
	 */
	public HostInformation load (java.lang.Integer key, Session s)
	{
		return (HostInformation) load(getReferenceClass(), key, s);
	}


	/**
	 * Load an object from the database by primary key and initialize it if needed.
	 */
	public HostInformation loadInitialize (java.lang.Integer key, Session s)
	{
		HostInformation obj = load(key, s);
		// Hibernate.initialize loads an uninitialized proxy now, while s is open, so later field
		// access does not need the session.
		if (!Hibernate.isInitialized(obj)) {
			Hibernate.initialize(obj);
		}
		return obj;
	}



	public List<HostInformation> findAll() {
		return super.findAll();
	}


	/**
	 * The raw list from the base class is returned under an unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	public List<HostInformation> findAll(Order defaultOrder) {
		return super.findAll(defaultOrder);
	}

	@SuppressWarnings("unchecked")
	public List<HostInformation> findAll(Session s, Order defaultOrder) {
		return super.findAll(s, defaultOrder);
	}


	/**
	 * Save a new instance of the voss.configurator.rdb.HostInformation class and return its id.
	 */
 	public Integer save(HostInformation hostInformation)
	{
		// The generated key must be an Integer, or this cast throws ClassCastException.
		return (Integer) super.save(hostInformation);
	}


	/**
	 * Save a new instance of the voss.configurator.rdb.HostInformation class and return its id.
	 */
 	public Integer save(HostInformation hostInformation, Session s)
	{
		return (Integer) save((Object) hostInformation, s);
	}

	/**
	 * Save or update an instance of the voss.configurator.rdb.HostInformation class.
	 * An entry that does not exist will be added, and an existing entry will be updated.
	 */
 	public void saveOrUpdate(HostInformation hostInformation)
	{
		saveOrUpdate((Object) hostInformation);
	}


	/**
	 * Save or update an instance of the voss.configurator.rdb.HostInformation class.
	 * An entry that does not exist will be added, and an existing entry will be updated.
	 */
 	public void saveOrUpdate(HostInformation hostInformation, Session s)
	{
		saveOrUpdate((Object) hostInformation, s);
	}



	/**
	 * Update a persistent instance of the voss.configurator.rdb.HostInformation class.
	 */
 	public void update(HostInformation hostInformation)
	{
		update((Object) hostInformation);
	}


	/**
	 * Update a persistent instance of the voss.configurator.rdb.HostInformation class.
	 */
 	public void update(HostInformation hostInformation, Session s)
	{
		update((Object) hostInformation, s);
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

 	public void delete(HostInformation hostInformation)
	{
		delete((Object) hostInformation);
	}


	public void delete(HostInformation hostInformation, Session s)
	{
		delete((Object) hostInformation, s);
	}


	public void refresh(HostInformation hostInformation, Session s) {
		refresh((Object) hostInformation, s);
	}



}
