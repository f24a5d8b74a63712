/*
 * Represents a named user whose permissions and group memberships are looked up in the data store
 * on every call rather than cached. Permission checks go to the single Groups record. Group
 * membership comes from the first Users record's group names, each resolved through Groups. Users
 * compare equal and hash by name alone, ignoring the display name.
 */
package voss.configurator.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.AAAContext;
import voss.configurator.aaa.Group;
import voss.configurator.aaa.Subject;
import voss.configurator.aaa.User;
import voss.configurator.document.table.NotFoundRecordException;

public class DocumentUser implements User, Serializable
{
	private static final long serialVersionUID = 1;
	private static final Log log_ = LogFactory.getLog(DocumentUser.class);
	
	private final String name_;
	private final IpinfraDataStore ds_;
	private final String displayName_;
	
	public DocumentUser(AAAContext aaaContext, IpinfraDataStore ds)
	{
		this.name_ = aaaContext.getName();
		this.displayName_ = aaaContext.getDisplayName();
		this.ds_ = ds;
	}
	
	public DocumentUser(String name, IpinfraDataStore ds)
	{
		this.name_ = name;
		// Without a separate display name, the login name is used for both.
		this.displayName_ = name;
		this.ds_ = ds;
	}

	public DocumentUser(String name, String displayName, IpinfraDataStore ds)
	{
		this.name_ = name;
		this.displayName_ = displayName;
		this.ds_ = ds;
	}
	
	public boolean isAllowed(Subject subject)
	{
		try
		{
			return ds_.getOne(Groups.class).isAllowed(subject, this);
		}
		catch (NotFoundRecordException e)
		{
			// A missing Groups record is turned into an unchecked RuntimeException, so isAllowed
			// never returns false for that case.
			throw new RuntimeException(e);
		}
	}
	
	public Collection<Group> getBelongedGroups()
	{
		List<Group> result = new ArrayList<Group>();

		List<Users> users = ds_.getTable(Users.class).list();
		// Only the first Users record is read; if there is none, the user belongs to no group.
		if (users.size() == 0)
		{
			log_.warn("not found users");
			return result;
		}
		
		Users usersGlobal = users.get(0);
		List<String> groupNames = usersGlobal.getBelongedGroupNames(name_);
		for (String groupName:groupNames)
		{
			Group g;
			try
			{
				g = ds_.getOne(Groups.class).getGroup(groupName);
			}
			catch (NotFoundRecordException e)
			{
				throw new RuntimeException(e);
			}
			// Names with no defined group are logged and skipped instead of failing the whole
			// lookup.
			if (g != null)
			{
				result.add(g);
			}
			else
			{
				log_.warn("not defined group " + groupName);
			}
		}		
		return result;
	}

	public String getName()
	{
		return name_;
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof DocumentUser))
		{
			return false;
		}
		return name_.equals(((DocumentUser)o).name_);
	}
	
	public int hashCode()
	{
		return name_.hashCode();
	}

	public String getDisplayName()
	{
		return displayName_;
	}
}
