package voss.configurator.rdb;

public class HostInformation extends voss.configurator.rdb.base.BaseHostInformation {
	private static final long serialVersionUID = 1L;

	/*[CONSTRUCTOR MARKER BEGIN]*/
	public HostInformation () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public HostInformation (java.lang.Integer id) {
		// The base constructor sets the id before it calls initialize().
		super(id);
	}

/*[CONSTRUCTOR MARKER END]*/
}
