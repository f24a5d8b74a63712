/*
 * Checks that normalizeSpace collapses mixed tabs, line breaks and repeated spaces into single
 * spaces while keeping a trailing space.
 */
package voss.configurator.document;

import junit.framework.TestCase;

public class DocumentUtilTest extends TestCase
{

	public DocumentUtilTest(String arg0)
	{
		super(arg0);
	}

	public void testNormalizeSpace()
	{
		assertEquals("hage hage hage ", DocumentUtil.normalizeSpace("hage hage hage "));
		assertEquals("hage hage hage ", DocumentUtil.normalizeSpace("hage\t\r\nhage    hage\r\n"));
	}

}
