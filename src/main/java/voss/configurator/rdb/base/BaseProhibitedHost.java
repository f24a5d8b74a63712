/*
 * Entity base for a record keyed only by an Integer hostId, whose identity rests entirely on that
 * key. setHostId clears the cached hash so hashCode rebuilds it from the concrete class name and
 * key, and equals and compareTo both depend on these key-derived values; without a key, hashing
 * falls back to Object identity.
 */
package voss.configurator.rdb.base;

import java.io.Serializable;

public abstract class BaseProhibitedHost  implements Comparable, Serializable {

	public static String REF = "ProhibitedHost";
	public static String PROP_HOST_ID = "HostId";


	// constructors
	public BaseProhibitedHost () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseProhibitedHost (java.lang.Integer hostId) {
		this.setHostId(hostId);
		initialize();
	}

	protected void initialize () {}



	/**
	 * Integer.MIN_VALUE marks the hash as not yet computed.
	 */
	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private java.lang.Integer hostId;



	/**
	 * primary key
	 */
	public java.lang.Integer getHostId () {
		return hostId;
	}

	/**
	 * primary key
	 */
	public void setHostId (java.lang.Integer hostId) {
		this.hostId = hostId;
		this.hashCode = Integer.MIN_VALUE;
	}






	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof voss.configurator.rdb.ProhibitedHost)) return false;
		else {
			voss.configurator.rdb.ProhibitedHost prohibitedHost = (voss.configurator.rdb.ProhibitedHost) obj;
			// Objects without a key are never equal, not even an instance compared with itself.
			if (null == this.getHostId() || null == prohibitedHost.getHostId()) return false;
			else return (this.getHostId().equals(prohibitedHost.getHostId()));
		}
	}


	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Not cached here, so the hash changes once a key is assigned.
			if (null == this.getHostId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getHostId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}


	public int compareTo (Object obj) {
		// Sorts by hash in descending order, since a larger hash in obj returns 1; different keys
		// with equal hashes compare as 0.
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}


	public String toString () {
		return super.toString();
	}


}
