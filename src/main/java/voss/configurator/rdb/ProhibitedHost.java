package voss.configurator.rdb;

public class ProhibitedHost extends voss.configurator.rdb.base.BaseProhibitedHost {
	private static final long serialVersionUID = 1L;

	/*[CONSTRUCTOR MARKER BEGIN]*/
	public ProhibitedHost () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public ProhibitedHost (java.lang.Integer hostId) {
		// The base constructor sets hostId before it calls initialize().
		super(hostId);
	}

/*[CONSTRUCTOR MARKER END]*/
}
