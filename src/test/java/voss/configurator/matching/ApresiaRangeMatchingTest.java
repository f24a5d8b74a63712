/*
 * Checks ApresiaRangeMatching on range lists, mostly looking for 100. Each case states the index
 * just past the consumed list, or -1 when 100 is absent or the list is cut short. The cases pin
 * down the delimiter rules (one comma or one space between entries), star suffixes, a trailing
 * comma that is consumed and a trailing space that is not. The continuous cases run every token
 * made from a longer pattern in order, pass each result on as the next start index, and expect the
 * last token to end at the length of the text.
 */
package voss.configurator.matching;

import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import voss.configurator.document.DocumentUtil;

public class ApresiaRangeMatchingTest extends TestCase {

    public void testOneMatch() {
        String text = "100";
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        // A single number equal to 100 consumes all three characters.
        assertEquals(3, token.matches("100", null, 0));
    }

    public void testOneMatch2() {
        String text = "99-101";
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        // 100 lies inside the range 99-101, so the whole range is consumed.
        assertEquals("99-101".length(), token.matches("99-101", null, 0));
    }

    public void testDirectMatch() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        // Comma-joined entries, 1-5 then 100, end at index 7.
        assertEquals(7, token.matches("1-5,100", null, 0));
    }

    public void testRangeMatch() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        assertEquals(10, token.matches("1-5,99-101", null, 0));
    }

    public void testSpaceMatch() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        // Single spaces also join entries; 13 is the full length.
        assertEquals(13, token.matches("1-5 12 99-101", null, 0));
    }

    public void testComplexMatch() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        // Commas and spaces may be mixed within one list.
        assertEquals(13, token.matches("1-5,12 99-101", null, 0));
    }

    public void testCommaSpaceMatch() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        // After 1-5 the comma is followed by a space, which breaks the chain. Only 1-5 is read, so
        // 100 is not found.
        assertEquals(-1, token.matches("1-5, 99-101", null, 0));
    }

    public void testStarMatch() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        // 9* is accepted as an entry, and the chain continues past it to 99-101.
        assertEquals(13, token.matches("1-5 9* 99-101", null, 0));
    }

    public void testLastComma() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        // The trailing comma is consumed, giving 14 instead of 13.
        assertEquals(14, token.matches("1-5 9* 99-101,", null, 0));
    }

    public void testLastComma2() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        String text = "1-5 9* 99-101,abc";
        // Only the comma is consumed; abc is left for whatever comes next.
        assertEquals("1-5 9* 99-101,abc".length() - "abc".length(), token.matches("1-5 9* 99-101,abc", null, 0));
    }

    public void testLastComma3() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        String text = "1-5 9* 99-101*,";
        // The star on 99-101* and the comma after it are both consumed.
        assertEquals("1-5 9* 99-101*,".length(), token.matches("1-5 9* 99-101*,", null, 0));
    }

    public void testLastSpace() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        String text = "1-5 9* 99-101 ";
        // A trailing space is not consumed, so the result stops one short of the length.
        assertEquals("1-5 9* 99-101 ".length() - " ".length(), token.matches("1-5 9* 99-101 ", null, 0));
    }

    public void testLastSpace2() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        String text = "1-5 9* 99-101, ";
        // The comma is consumed and the space after it is not.
        assertEquals("1-5 9* 99-101, ".length() - " ".length(), token.matches("1-5 9* 99-101, ", null, 0));
    }

    public void testLastStar() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        String text = "1-5 9* 99-101 110*";
        // 110* is the last entry, and the match still succeeds because 99-101 holds 100.
        assertEquals("1-5 9* 99-101 110*".length(), token.matches("1-5 9* 99-101 110*", null, 0));
    }

    public void testLastStar2() {
        String text = "1-5 9* 99-101 110**";
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:100}");
        MatchingToken token = (MatchingToken) list.get(0);
        // An entry takes at most one star, so the second star of 110** is left unconsumed.
        assertEquals("1-5 9* 99-101 110**".length() - 1, token.matches("1-5 9* 99-101 110**", null, 0));
    }

    public void testFindsFirstAfterSpace() {
        List list = MatchingTokenFactory.create("{ApresiaRangeMatching:3}");
        MatchingToken token = (MatchingToken) list.get(0);
        // The search start includes the space before "1-5", and 3 lies inside that range.
        assertEquals("vlan 1-5".length(), token.findsFirst("vlan 1-5", 0));
    }

    public void testContinuousMatch() {
        String text = getContinuousResponse();
        int index = 0;
        List list = MatchingTokenFactory.create("Untagged : Port:{ApresiaRangeMatching:45}");
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            MatchingToken token = (MatchingToken) iterator.next();
            // Each token starts where the previous one ended; -1 stops the loop.
            index = token.matches(text, null, index);
            System.out.println("index: " + index);
            if (index == -1) {
                break;
            }
        }
        // The range token must consume 45 and the comma after it to reach the end.
        assertEquals(getContinuousResponse().length(), index);
    }

    public void testContinuousMatch2() {
        String text = getContinuousResponse2();
        int index = 0;
        List list = MatchingTokenFactory.create("hoge {ApresiaRangeMatching:45}*abc*");
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            MatchingToken token = (MatchingToken) iterator.next();
            index = token.matches(text, null, index);
            System.out.println("index: " + index);
            if (index == -1) {
                break;
            }
        }
        // After 45 the comma is consumed and the list stops at the star, so the tokens after it
        // start at *abc*.
        assertEquals(getContinuousResponse2().length(), index);
    }

    private String getContinuousResponse() {
        StringBuffer buff = new StringBuffer();
        buff.append(" Untagged :\n");
        // 45 appears as a single entry near the end, after the range 41-42.
        buff.append("    Port:1,3,5,7,9,11,14-15,18,23,25,27,29,31,33,35,37,39,41-42,45,");
        return DocumentUtil.normalizeSpace(buff.toString()).trim();
    }

    private String getContinuousResponse2() {
        StringBuffer buff = new StringBuffer();
        buff.append("hoge 1,3,5,7,9,11,14-15,18,23,25,27,29,31,33,35,37,39,41-42,45,*abc*");
        return DocumentUtil.normalizeSpace(buff.toString()).trim();
    }
}
