package voss.configurator.rdb.base;

import java.io.Serializable;

/**
 * Entity holding a node name and an IP address, keyed by an Integer id. Equality and hashing rest
 * on the id alone.
 */
public abstract class BaseHostInformation  implements Comparable, Serializable {

	public static String REF = "HostInformation";
	public static String PROP_NODE_NAME = "NodeName";
	public static String PROP_ID = "Id";
	public static String PROP_I_P_ADDRESS = "IPAddress";


	// constructors
	public BaseHostInformation () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseHostInformation (java.lang.Integer id) {
		// The id is set first so that an initialize() override can see it.
		this.setId(id);
		initialize();
	}

	protected void initialize () {}



	/**
	 * Integer.MIN_VALUE marks the cached hash as not yet computed.
	 */
	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private java.lang.Integer id;

	// fields
	private java.lang.String nodeName;
	private java.lang.String iPAddress;



	/**
	 * primary key
	 */
	public java.lang.Integer getId () {
		return id;
	}

	/**
	 * primary key
	 */
	public void setId (java.lang.Integer id) {
		this.id = id;
		// The cached hash came from the old id, so it is cleared.
		this.hashCode = Integer.MIN_VALUE;
	}




	/**
	 * Return the value associated with the column: NodeName
	 */
	public java.lang.String getNodeName () {
		return nodeName;
	}

	/**
	 * Set the value related to the column: NodeName
	 * @param nodeName the NodeName value
	 */
	public void setNodeName (java.lang.String nodeName) {
		this.nodeName = nodeName;
	}



	/**
	 * Return the value associated with the column: IPAddress
	 */
	public java.lang.String getIPAddress () {
		return iPAddress;
	}

	/**
	 * Set the value related to the column: IPAddress
	 * @param iPAddress the IPAddress value
	 */
	public void setIPAddress (java.lang.String iPAddress) {
		this.iPAddress = iPAddress;
	}



	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof voss.configurator.rdb.HostInformation)) return false;
		else {
			voss.configurator.rdb.HostInformation hostInformation = (voss.configurator.rdb.HostInformation) obj;
			// Instances without an id are never equal, not even to themselves.
			if (null == this.getId() || null == hostInformation.getId()) return false;
			else return (this.getId().equals(hostInformation.getId()));
		}
	}


	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			// Without an id the identity hash is returned and not cached, so the hash changes once
			// an id is set. Such objects should not sit in hash sets while the id is assigned.
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}


	/**
	 * This orders by hash code, not by id. Distinct ids with equal hashes compare as 0, and a null
	 * argument throws NullPointerException.
	 */
	public int compareTo (Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}


	public String toString () {
		return super.toString();
	}


}
