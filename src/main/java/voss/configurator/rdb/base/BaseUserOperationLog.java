package voss.configurator.rdb.base;

import java.io.Serializable;

/**
 * Entity holding the session id of a user's operation, keyed by an Integer id. Equality and
 * hashing rest on the id alone.
 */
public abstract class BaseUserOperationLog  implements Comparable, Serializable {

	public static String REF = "UserOperationLog";
	public static String PROP_SESSION_ID = "SessionId";
	public static String PROP_ID = "Id";


	// constructors
	public BaseUserOperationLog () {
		initialize();
	}

	/**
	 * Constructor for primary key
	 */
	public BaseUserOperationLog (java.lang.Integer id) {
		this.setId(id);
		initialize();
	}

	protected void initialize () {}



	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private java.lang.Integer id;

	// fields
	private java.lang.String sessionId;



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
		this.hashCode = Integer.MIN_VALUE;
	}




	/**
	 * Return the value associated with the column: SessionId
	 */
	public java.lang.String getSessionId () {
		return sessionId;
	}

	/**
	 * Set the value related to the column: SessionId
	 * @param sessionId the SessionId value
	 */
	public void setSessionId (java.lang.String sessionId) {
		this.sessionId = sessionId;
	}



	public boolean equals (Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof voss.configurator.rdb.UserOperationLog)) return false;
		else {
			voss.configurator.rdb.UserOperationLog userOperationLog = (voss.configurator.rdb.UserOperationLog) obj;
			if (null == this.getId() || null == userOperationLog.getId()) return false;
			else return (this.getId().equals(userOperationLog.getId()));
		}
	}


	public int hashCode () {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (null == this.getId()) return super.hashCode();
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}


	public int compareTo (Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}


	public String toString () {
		return super.toString();
	}


}
