/*
 * Exercises CommandSyntaxSet through the data store. A stub store serves two XML test files from
 * disk, and the data store loads them with a privileged user. The test takes the first
 * CommandSyntaxSet and resolves a device identifier to obtain its type dictionary. It expects a
 * correctly spelled interface command to be accepted and a misspelled one to be rejected.
 */
package voss.configurator.document;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;

import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.document.datastore.DataStore;

public class CommandSyntaxSetTest  extends TestCase {
    
    /**
     * Only get and size do real work; saving, loading, writing and locking are no-ops.
     */
    public class DammyDataStore implements DataStore {

        public void save() throws IOException {}
    
        public void load() throws IOException {}
    
        /**
         * Indexes 0 and 1 read files relative to the working directory, and other indexes yield
         * null, consistent with size 2. Any parse failure is rethrown as RuntimeException so the
         * test fails.
         */
        public Document get(int index) {
            try {
                if(index==0){
                    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                            new File("test/voss/configurator/document/command_syntax_set_test_data.xml"));                
                }else if(index==1){
                    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                            new File("test/voss/configurator/document/type_test_data.xml"));
                }
                else{
                    return null;
                }
            } catch(Exception e) {
                throw new RuntimeException(e);
            }
        }
    
        public void set(int index, Document document) {}
    
        public void add(Document document) {}
    
        public int size() {
            return 2;
        }
    
        public void clear() {}

        public void lock() throws IOException {}
        public void unlock() throws IOException {}

    }
    

    public CommandSyntaxSetTest(String arg0) {
        super(arg0);
    }

    public void test() throws Exception {
        IpinfraDataStore dataStore = new IpinfraDataStoreImpl(new DammyDataStore());
        dataStore.load(new PrivilegedUser());
        
        CommandSyntaxSet commandSyntaxSet = (CommandSyntaxSet)(dataStore.get(CommandSyntaxSet.class)[0]);
        ResolvedDeviceIdentifier resolvedDeviceID = 
            (ResolvedDeviceIdentifier)dataStore.getResolved(new DeviceIdentifier("Juniper", null,null,null));

        // The two commands differ by one letter in a keyword, so together they check that such a
        // change makes the syntax check fail.
        assertEquals(true , commandSyntaxSet.isValid("set interface hage/hoge;", resolvedDeviceID.getTypeDictionary()));
        assertEquals(false , commandSyntaxSet.isValid("set intelface hage/hoge;", resolvedDeviceID.getTypeDictionary()));
        
    }

}
