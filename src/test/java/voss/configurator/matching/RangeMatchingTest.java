/*
 * Checks RangeMatching through worked inputs: matches returns the end offset of the parsed list or
 * -1 when the target is absent, and findsFirst also records where the matched list began.
 */
package voss.configurator.matching;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

public class RangeMatchingTest extends TestCase {
    public void testMatches() {
        Pattern pattern = Pattern.compile(RangeMatching.REGEX);
        Matcher m = pattern.matcher("{RangeMatching:100}");
        assertEquals(true, m.matches());
        assertEquals(9, new RangeMatching(m).matches("1,100-101", null, 0));
        assertEquals(12, new RangeMatching(m).matches(" 1, 100- 101 ", null, 0));
        // Every token parses, but 100 lies outside 1 and 101-102, giving -1.
        assertEquals(-1, new RangeMatching(m).matches(" 1, 101- 102", null, 0));
        // The target can be in any token; here 100 comes first, and the later range 1-99 still
        // extends the end to 11.
        assertEquals(11, new RangeMatching(m).matches(" 100, 1- 99", null, 0));
    }
    
    public void testCommaMatch() {
	MatchingToken range = (MatchingToken) MatchingTokenFactory.create("{RangeMatching:24}").get(0);
	// Only "24" of "24aa" is counted, plus the comma and "30-32", so the offset is 8, not the
	// length 10.
	assertEquals(8, range.matches("24aa,30-32", null, 0));
    }

    public void testFindsFirstAtEnd() {
	MatchingToken range = (MatchingToken) MatchingTokenFactory.create("{RangeMatching:7}").get(0);
	// A number in the last character is found, and an empty text is simply no match.
	assertEquals(5, range.findsFirst("ab, 7", 0));
	assertEquals(3, range.getStartIndex());
	assertEquals(-1, range.findsFirst("", 0));
    }
}
