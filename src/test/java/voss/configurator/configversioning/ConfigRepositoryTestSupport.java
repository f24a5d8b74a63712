/*
 * Gives each test its own local Subversion repository under tmp, named with System.nanoTime(), and
 * stores its file URL as svn.uri in the shared ConfigRepositoryProperties. tearDown deletes the
 * directory tree recursively.
 */
package voss.configurator.configversioning;

import java.io.File;

import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * Test helper: a new file:// repository under tmp/ for each test, set as "svn.uri".
 */
public class ConfigRepositoryTestSupport {
    private File dir;

    public void setUp() throws Exception {
        FSRepositoryFactory.setup();
        dir = new File("tmp/configrepository-" + System.nanoTime()).getAbsoluteFile();
        SVNURL url = SVNRepositoryFactory.createLocalRepository(dir, true, false);
        ConfigRepositoryProperties.getInstance().setProperty("svn.uri", url.toString());
    }

    public void tearDown() {
        delete(dir);
    }

    /**
     * Deletes depth-first because File.delete does not remove a non-empty directory; listFiles
     * returns null for a plain file, so the recursion stops there.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
