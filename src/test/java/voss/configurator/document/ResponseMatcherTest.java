/*
 * JUnit tests for ResponseMatcher, each building a DOM response element with a matching mode
 * attribute ("regex", "find" or "matching"), the if_matching attribute and a pattern text node.
 * Each test then asserts which inputs isMatch accepts. The patterns mix plain text with brace
 * placeholders such as RangeMatching, PortRangeMatching, ApresiaRangeMatching and
 * ApresiaPortDefinition. The tests pin down how each placeholder decides whether a number or port
 * appears in ranges listed in the device output.
 */
package voss.configurator.document;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResponseMatcherTest extends TestCase {
	public ResponseMatcherTest(String name) {
		super(name);
	}

	/**
	 * In regex mode the pattern is not anchored to the start: "auau" before "hagehage" still
	 * matches. The '$' and '\' in the input are treated as ordinary characters.
	 */
	public void testRegex() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = document.createElement("response");
		response.setAttribute("matching", "regex");
		response.setAttribute("if_matching", "ok");
		response.appendChild(document.createTextNode("hagehage.+funga"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		assertEquals(true, matcher.isMatch("auauhagehageauaufunga"));
		assertEquals(false, matcher.isMatch("auauhaguhageauaufunga"));
		assertEquals(true, matcher.isMatch("$hagehage$funga"));
		assertEquals(true, matcher.isMatch("\\hagehage\\funga"));
	}

	/**
	 * In find mode, ".+" in the pattern must appear verbatim. "hadehade" fails because the literal
	 * text is absent, not because a wildcard misses.
	 */
	public void testFindLiteral() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = getFindElement(document);
		response.appendChild(document.createTextNode("hagehage.+funga"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		assertEquals(true, matcher.isMatch("nandemoii+hagehage.+funga+doudemoii"));
		assertEquals(false, matcher.isMatch("nandemoii+hadehade.+funga+doudemoii"));
		// The first "hagehage.+" is followed by "tigau", but the full literal appears later, so
		// the search must scan past an earlier partial occurrence.
		assertEquals(true, matcher.isMatch("nanndemoii+hagehage.+tigau hagehage.+funga"));
	}

	public void testFindLiteral2() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = getFindElement(document);
		// The input contains the whole template text verbatim and is expected to match. The second
		// input has spaces and a module row instead, and is expected to fail.
		response.appendChild(document.createTextNode("hagehage{ApresiaPortDefinition:moduleA:5:.}funga"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		assertEquals(true, matcher.isMatch("nandemoii+hagehage{ApresiaPortDefinition:moduleA:5:.}funga+doudemoii"));
		assertEquals(false, matcher.isMatch("nandemoii+hadehade moduleA   ..... f.... .ff.f ffff. funga+doudemoii"));
	}

	/**
	 * An empty find pattern is expected to accept any text, including the empty string.
	 */
	public void testFindZeroLength() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = getFindElement(document);
		response.appendChild(document.createTextNode(""));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		assertEquals(true, matcher.isMatch(""));
		assertEquals(true, matcher.isMatch("hoge"));
	}
	
	public void testFind() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = getFindElement(document);
		// Slot 2 port 5 falls in "2/5-6", then " 1 ", then VLAN 3524 listed alone, all found on
		// the row "2/5-6 1 3524" of the table built below.
		response.appendChild(document.createTextNode("{PortRangeMatching:2:5} 1 {RangeMatching:3524}"));
		String text = getFindText();
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		assertEquals(true, matcher.isMatch(text));
	}

	/**
	 * Builds a spanning-tree style table and passes it through DocumentUtil.normalizeSpace before
	 * it is handed to isMatch.
	 */
	private String getFindText() {
		StringBuffer buff = new StringBuffer();
		buff.append("Port Inst Port-State Cost Prio Portfast Channel_id\n");
		buff.append("------------------------ ---- ------------- --------- ---- -------- ----------\n");
		buff.append("2/5-6 1 forwarding 10000 32 disabled 803\n");
		buff.append("2/5-6 16 forwarding 10000 32 disabled 803\n");
		buff.append("\n");
		buff.append("Port Inst VLANs\n");
		buff.append("------------------------ ---- --------------------\n");
		buff.append("2/5-6 1 3524\n");
		buff.append("2/5-6 16 1,3\n");
		return DocumentUtil.normalizeSpace(buff.toString());
	}

	public void testFindPortRangeMatching() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = getFindElement(document);
		response.appendChild(document.createTextNode("hagehage{PortRangeMatching:3:4}funga"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		// The pattern asks for slot 3 port 4. "3/1-5" covers it, but "3/1-3" stops at 3, so the
		// second input fails.
		assertEquals(true, matcher.isMatch("nandemoii+hagehage3/1-5,1/6-10,n/11funga+doudemoii"));
		assertEquals(false, matcher.isMatch("nandemoii+hagehage3/1-3,1/6-10,n/11funga+doudemoii"));
	}

	public void testFindPortRangeMatching2() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = getFindElement(document);
		// Without the "hagehage" prefix, the placeholder must still be found after a space inside
		// surrounding text.
		response.appendChild(document.createTextNode("{PortRangeMatching:3:4}funga"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		assertEquals(true, matcher.isMatch("nandemoii+hagehage 3/1-5,1/6-10,n/11funga+doudemoii"));
		assertEquals(false, matcher.isMatch("nandemoii+hagehage 3/1-3,1/6-10,n/11funga+doudemoii"));
	}

	public void testFindRangeMatching() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = getFindElement(document);
		response.appendChild(document.createTextNode("hagehage{RangeMatching:7}funga"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		// The pattern asks for 7. "6-10" contains it. In the second input, "1-5", "8-10" and "11"
		// all miss 7.
		assertEquals(true, matcher.isMatch("nandemoii+hagehage1-5,6-10,11funga+doudemoii"));
		assertEquals(false, matcher.isMatch("nandemoii+hagehage1-5,8-10,11funga+doudemoii"));
	}

	public void testFindRangeMatching2() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = getFindElement(document);
		response.appendChild(document.createTextNode("{RangeMatching:7}funga"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		assertEquals(true, matcher.isMatch("nandemoii+hagehage1-5,6-10,11funga+doudemoii"));
		assertEquals(false, matcher.isMatch("nandemoii+hagehage1-5,8-10,11funga+doudemoii"));
	}

	public void testFindApresiaRangeMatching() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = getFindElement(document);
		response.appendChild(document.createTextNode("hagehage{ApresiaRangeMatching:7}funga"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		// Same as the comma case, but ApresiaRangeMatching reads ranges separated by spaces:
		// "6-10" holds 7, while "8-10" does not.
		assertEquals(true, matcher.isMatch("nandemoii+hagehage1-5 6-10 11funga+doudemoii"));
		assertEquals(false, matcher.isMatch("nandemoii+hagehage1-5 8-10 11funga+doudemoii"));
	}

	public void testFindApresiaRangeMatching2() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = getFindElement(document);
		response.appendChild(document.createTextNode("{ApresiaRangeMatching:7}funga"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		assertEquals(true, matcher.isMatch("nandemoii+hagehage1-5 6-10 11funga+doudemoii"));
		assertEquals(false, matcher.isMatch("nandemoii+hagehage1-5 8-10 11funga+doudemoii"));
	}

	/**
	 * Builds a find-mode response element with if_matching="ok". Callers append the pattern text
	 * themselves.
	 */
	private Element getFindElement(Document document) {
		Element response = document.createElement("response");
		response.setAttribute("matching", "find");
		response.setAttribute("if_matching", "ok");
		return response;
	}

	/**
	 * In matching mode the whole text must equal the pattern, yet " hagehage " with surrounding
	 * spaces is still expected to match.
	 */
	public void testMatching() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = document.createElement("response");
		response.setAttribute("matching", "matching");
		response.setAttribute("if_matching", "ok");
		response.appendChild(document.createTextNode("hagehage"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		assertEquals(true, matcher.isMatch("hagehage"));
		assertEquals(false, matcher.isMatch("hanagehanage"));
		assertEquals(true, matcher.isMatch(" hagehage "));
	}

	public void testRangeMatching() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = document.createElement("response");
		response.setAttribute("matching", "matching");
		response.setAttribute("if_matching", "ok");
		response.appendChild(document.createTextNode("hagehage{RangeMatching:5}hanagehanage"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		// The pattern asks for 5, which "1-5" covers. A trailing comma before the literal and
		// spaces after the hyphens are both accepted.
		assertEquals(true, matcher.isMatch("hagehage1-5,6-10,11hanagehanage"));
		assertEquals(true, matcher.isMatch("hagehage1-5,6-10,11,hanagehanage"));
		assertEquals(true, matcher.isMatch("hagehage1- 5,6- 10,11hanagehanage"));
		// "1-4,6-10" skips 5, so it fails. A trailing "a" after the closing literal fails because
		// the whole text must match.
		assertEquals(false, matcher.isMatch("hagehage1-4,6-10hanagehanage"));
		assertEquals(false, matcher.isMatch("hagehage1-5,6-10,11hanagehanagea"));
	}

	public void testApresiaPortMatching() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = document.createElement("response");
		response.setAttribute("matching", "matching");
		response.setAttribute("if_matching", "ok");
		// The placeholder names module "moduleA", position 5 and the expected character '.'.
		response.appendChild(document.createTextNode("{ApresiaPortDefinition:moduleA:5:.}"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		// On the moduleA row "..... f....", the fifth character is '.', so it matches despite the
		// header lines before it. In the next input the row starts "....f", so position 5 is 'f'
		// and it fails. The last input has only a moduleB row.
		assertEquals(true, matcher.isMatch("aaabbbccc   1---5,6---0,1---5,6---0\r\n6 ....f f.... .ff.f ffff.\r\nmoduleA   ..... f.... .ff.f ffff."));
		assertEquals(false, matcher.isMatch("hogehogehanage   1---5,6---0,1---5,6---0\r\n6 ....f f.... .ff.f ffff.\r\nmoduleA   ....f ..... .ff.f ffff."));
		assertEquals(false, matcher.isMatch("   1---5,6---0,1---5,6---0\r\n6 ....f f.... .ff.f ffff.\r\nmoduleB   ..... ..... .ff.f ffff."));
	}
	
	public void testPortRangeMatching() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element response = document.createElement("response");
		response.setAttribute("matching", "matching");
		response.setAttribute("if_matching", "ok");
		// The pattern asks for slot 3 port 5, which "3/1-5" holds.
		response.appendChild(document.createTextNode("hagehage{PortRangeMatching:3:5}hanagehanage"));
		ResponseMatcher matcher = new ResponseMatcher(response, true);
		assertEquals(true, matcher.isMatch("hagehage3/1-5,1/6-10,n/11hanagehanage"));
		assertEquals(true, matcher.isMatch("hagehage3/1-5,1/6-10,n/11,hanagehanage"));
		// "m/1-4" fails: neither the slot is 3 nor the range reaches 5.
		assertEquals(false, matcher.isMatch("hagehagem/1-4,1/6-10hanagehanage"));
		// This one fails on the trailing "a" after the closing literal.
		assertEquals(false, matcher.isMatch("hagehage3/1-5,4/6-10,11hanagehanagea"));
		// Ranges separated by spaces are accepted. A space between the last range and the literal
		// makes the same text fail, though a comma there passes.
		assertEquals(true, matcher.isMatch("hagehage3/1-5 1/6-10 n/11hanagehanage"));
		assertEquals(false, matcher.isMatch("hagehage3/1-5 1/6-10 n/11 hanagehanage"));
	}
}
