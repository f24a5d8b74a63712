/*
 * Checks that TelnetData.checkLoad still succeeds on ModeTest's sample document after its
 * first_prompt element is removed, using a test data store loaded as a PrivilegedUser.
 */
package voss.configurator.document.telnet;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import voss.configurator.aaa.PrivilegedUser;
import voss.configurator.document.CheckContext;
import voss.configurator.document.CheckResult;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.LoaderTest;

public class TelnetDataCheckTest extends TestCase {

	/**
	 * first_prompt は省略できる。
	 */
	public void testCheckLoadWithoutFirstPrompt() throws Exception {
		Document document = ModeTest.createDocument();
		Element firstPrompt = (Element) document.getElementsByTagName("first_prompt").item(0);
		// Removes the first first_prompt element through its parent, leaving the rest of the
		// document as built.
		firstPrompt.getParentNode().removeChild(firstPrompt);
		IpinfraDataStore ds = LoaderTest.getTestIpinfraDataStore(false);
		ds.load(new PrivilegedUser());
		CheckResult result = new TelnetData(document).checkLoad(new CheckContext(ds, new PrivilegedUser()));
		// Passing the result's message makes a failure show the check's own reason.
		assertTrue(result.getMessage(), result.isSuccess());
	}
}
