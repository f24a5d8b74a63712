/*
 * Builds in memory a four-level chain of limitation elements (vender, device, OS name, OS
 * version), each with a single allow_value. It checks that DeviceIDLimitation accepts an
 * identifier whose four parts equal those values in the same order.
 */
package voss.configurator.document;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VenderNameLimitationTest extends TestCase {

    public VenderNameLimitationTest(final String arg0) {
        super(arg0);
    }
    
    public void test() throws Exception {
        
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        final DocumentBuilder builder = factory.newDocumentBuilder();
        final Document document = builder.newDocument();
        
        final Element root = document.createElement("vender_name_limitation");
        root.setAttribute("allow_value", "vender_1");

        final Element device = document.createElement("device_name_limitation");
        device.setAttribute("allow_value", "device_1");
        
        final Element osname = document.createElement("os_name_limitation");
        osname.setAttribute("allow_value", "osname_1");
        
        final Element osversion = document.createElement("os_version_limitation");
        osversion.setAttribute("allow_value", "osversion_1");
 
        // The vender element is the document root, and each further limitation is nested inside
        // the previous one.
        document.appendChild(root);
        root.appendChild(device);
        device.appendChild(osname);
        osname.appendChild(osversion);
        
        final DeviceIDLimitation limitation = new DeviceIDLimitation(document);
        
        // The identifier's four arguments carry the same values as the four allow_value
        // attributes, in the order of the nesting from root down.
        assertEquals(true, limitation.isValid(
                new DeviceIdentifier("vender_1", "device_1", "osname_1", "osversion_1")));
    }
}
