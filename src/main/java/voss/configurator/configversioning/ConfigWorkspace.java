/*
 * Implements SVNKit's workspace mediator without keeping any state: property reads print the path
 * and the name to standard output and return null, and property writes are dropped.
 */
package voss.configurator.configversioning;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.ISVNWorkspaceMediator;

public class ConfigWorkspace implements ISVNWorkspaceMediator{
    public SVNPropertyValue getWorkspaceProperty(String path, String name)
        throws SVNException {
        System.out.println(path+":"+name);
        return null;
    }

    public void setWorkspaceProperty(String path, String name, SVNPropertyValue value)
        throws SVNException {
    }
}
