/*
 * Exercises ApresiaPortDefinition, created through MatchingTokenFactory, against sample port
 * status screens that the helper methods build and pass through DocumentUtil.normalizeSpace. The
 * box-mode cases use an empty module name and check that the character at the given port, counted
 * across the joined status runs, decides the result. The chassis case looks up a port under a
 * named module. A success returns the whole text length and a failure returns -1.
 */
package voss.configurator.matching;

import java.util.List;

import junit.framework.TestCase;

import voss.configurator.document.DocumentUtil;

public class ApresiaPortDefinitionTest extends TestCase {

    public void testBoxMatches() {
        List list = MatchingTokenFactory.create("{ApresiaPortDefinition::49:T}");
        MatchingToken token = (MatchingToken) list.get(0);
        String res = getBoxTestResponse();
        // The status row has eight runs of six characters (48 ports) followed by TT, so port 49 is
        // T.
        assertEquals(res.length(), token.matches(res, null, 0));
    }

    public void testBoxFailMatches() {
        List list = MatchingTokenFactory.create("{ApresiaPortDefinition::49:T}");
        MatchingToken token = (MatchingToken) list.get(0);
        String res = getBoxTestFailResponse();
        // Here the 49th character is the dot in .T, so the match fails.
        assertEquals(-1, token.matches(res, null, 0));
    }

    public void testChassisMatches() {
        List list = MatchingTokenFactory.create("{ApresiaPortDefinition:1:1:T}");
        MatchingToken token = (MatchingToken) list.get(0);
        String res = getChassisTestResponse();
        // Module 1 looks up the run recorded for the last name token 1, which is the T in the
        // Linecard 1 T row, so port 1 is T.
        assertEquals(res.length(), token.matches(res, null, 0));
    }

    public void testBoxMulti() {
        List list = MatchingTokenFactory.create("{ApresiaPortDefinition::49:T}");
        MatchingToken token = (MatchingToken) list.get(0);
        String res = getBoxTestMultiResponse();
        // The first status row ends with T., which puts T at port 49. The second row, whose port
        // 49 is a dot, does not decide the result.
        assertEquals(res.length(), token.matches(res, null, 0));
    }

    public void testJust6() {
        List list = MatchingTokenFactory.create("{ApresiaPortDefinition::5:T}");
        MatchingToken token = (MatchingToken) list.get(0);
        String res = getJust6Response();
        // Port 5 of the run TTTTTT is T.
        assertEquals(res.length(), token.matches(res, null, 0));
    }

    public void testExtra1() {
        List list = MatchingTokenFactory.create("{ApresiaPortDefinition::49:T}");
        MatchingToken token = (MatchingToken) list.get(0);
        String res = getExtra1Response();
        // The lone + that closes the border is the stub the box pattern allows before the status
        // runs; port 49 is the final T.
        assertEquals(res.length(), token.matches(res, null, 0));
    }

    public void testJustMulti6() {
        List list = MatchingTokenFactory.create("{ApresiaPortDefinition::14:T}");
        MatchingToken token = (MatchingToken) list.get(0);
        String res = getJustMulti6Response();
        // Port 14 is the second character of the third run .TIFR., which is T. Port 8, in the
        // second run, would be a lowercase t instead.
        assertEquals(res.length(), token.matches(res, null, 0));
    }

    private String getJustMulti6Response() {
        StringBuffer buff = new StringBuffer();
        buff.append("Port\n");
        buff.append("1    6 7   12 13  18 19  24 25  30 31  36 37  42 43  48\r");
        buff.append("+----+ +----+ +----+ +----+ +----+ +----+ +----+ +----+\r\n");
        buff.append("...... .tifr. .TIFR. ...... ...... ...... ...... ......");
        return DocumentUtil.normalizeSpace(buff.toString());
    }

    private String getExtra1Response() {
        StringBuffer buff = new StringBuffer();
        buff.append("Port\n");
        buff.append("1    6 7   12 13  18 19  24 25  30 31  36 37  42 43  48 49\r");
        buff.append("+----+ +----+ +----+ +----+ +----+ +----+ +----+ +----+ +\r\n");
        buff.append("...... .tifr. .TIFR. ...... ...... ...... ...... ...... T");
        return DocumentUtil.normalizeSpace(buff.toString());
    }

    private String getChassisTestResponse() {
        StringBuffer result = new StringBuffer();
        result.append("           Port\n");
        result.append("           1    6 7   12 13  18 19  24 25  30 31  36 37  42 43  48\n");
        result.append("           +----+ +----+ +----+ +----+ +----+ +----+ +----+ +----+\n");
        result.append("Linecard 1 T                                                      \n");
        result.append("Linecard 2 T                                                      \n");
        return DocumentUtil.normalizeSpace(result.toString()).trim();
    }

    private String getBoxTestResponse() {
        StringBuffer result = new StringBuffer();
        appendBoxTestResponseHeader(result);
        result.append("...... .tifr. .TIFR. ...... ...... ...... ...... ...... TT");
        return DocumentUtil.normalizeSpace(result.toString()).trim();
    }

    private String getBoxTestFailResponse() {
        StringBuffer result = new StringBuffer();
        appendBoxTestResponseHeader(result);
        result.append("TTTTTT TTTTTT TTTTTT TTTTTT TTTTTT TTTTTT TTTTTT TTTTTT .T");
        return DocumentUtil.normalizeSpace(result.toString()).trim();
    }

    private String getBoxTestMultiResponse() {
        StringBuffer result = new StringBuffer();
        appendBoxTestResponseHeader(result);
        result.append("...... .tifr. .TIFR. ...... ...... ...... ...... ...... T.\n");
        result.append("TTTTTT TTTTTT TTTTTT TTTTTT TTTTTT TTTTTT TTTTTT TTTTTT .T\n");
        return DocumentUtil.normalizeSpace(result.toString()).trim();
    }

    private void appendBoxTestResponseHeader(StringBuffer buff) {
        // The Name line contains +++ and TTT but no dashed border, so the box pattern cannot match
        // there.
        buff.append("Name: dummy +++ TTT\n");
        buff.append("Port\n");
        buff.append("1    6 7   12 13  18 19  24 25  30 31  36 37  42 43  48 49\r");
        buff.append("+----+ +----+ +----+ +----+ +----+ +----+ +----+ +----+ +-\r\n");
    }

    private String getJust6Response() {
        StringBuffer result = new StringBuffer();
        result.append("Port\n");
        result.append("+----+\n");
        result.append("TTTTTT\n");
        return DocumentUtil.normalizeSpace(result.toString()).trim();
    }

}
