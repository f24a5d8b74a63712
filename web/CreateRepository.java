import java.io.File;

import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * Creates the config repository's Subversion repository (file://) with svnkit, unless it exists:
 * java -cp svnkit.jar web/CreateRepository.java /tmp/uc-configrepository
 */
public class CreateRepository {
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        if (new File(dir, "format").exists()) {
            System.out.println("repository exists: " + dir);
            return;
        }
        System.out.println("created: " + SVNRepositoryFactory.createLocalRepository(dir, true, false));
    }
}
