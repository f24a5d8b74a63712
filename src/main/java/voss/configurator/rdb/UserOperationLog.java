package voss.configurator.rdb;

public class UserOperationLog extends voss.configurator.rdb.base.BaseUserOperationLog {
	private static final long serialVersionUID = 1L;

	/*[CONSTRUCTOR MARKER BEGIN]*/
	public UserOperationLog () {
		super();
	}

	/**
	 * Constructor for primary key
	 */
	public UserOperationLog (java.lang.Integer id) {
		// The base constructor sets the id before it calls initialize().
		super(id);
	}

/*[CONSTRUCTOR MARKER END]*/
}
