/*
 * Creates DocumentUser instances that all share the data store given at construction. When no
 * display name is given, the user's name serves as one.
 */
package voss.configurator.document;

import voss.configurator.aaa.User;
import voss.configurator.aaa.UserFactory;

public class DocumentUserFactory implements UserFactory
{
	private final IpinfraDataStore ds_;
	
	public DocumentUserFactory(IpinfraDataStore dataStore)
	{
		this.ds_ = dataStore;
	}

	public User createUser(String name)
	{
		return new DocumentUser(name, this.ds_);
	}
	
	public User createUser(String name, String displayName)
	{
		return new DocumentUser(name, displayName, this.ds_);
	}
}
