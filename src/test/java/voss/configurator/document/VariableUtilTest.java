/*
 * Tests VariableUtil's detection, expansion and name extraction, using a VariableDictionaryDummy
 * filled through put. They pin the escape rule: \[...\] is not a variable. Expansion turns it into
 * plain [...], while name extraction keeps the backslashes.
 */
package voss.configurator.document;

import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

/**
 * VariableUtilのテストクラスです。
 */
public class VariableUtilTest extends TestCase {

    public void testIsContainVariable() {
        assertFalse(VariableUtil.isContainVariable("hogehoge"));
        // At runtime this is hoge\[not_var\]hoge; escaped brackets must not count as a variable.
        assertFalse(VariableUtil.isContainVariable("hoge\\[not_var\\]hoge"));
        assertTrue(VariableUtil.isContainVariable("hoge[var]hoge"));
        assertTrue(VariableUtil.isContainVariable("hoge[var-1]hoge"));
    }

    public void testExpand() throws Exception {

        final VariableDictionaryDummy dic = new VariableDictionaryDummy();
        assertEquals("hogehoge", VariableUtil.expandVariables("hogehoge", dic));

        // Expansion drops the escape backslashes, so \[hogehoge\] becomes [hogehoge].
        assertEquals("[hogehoge]", VariableUtil.expandVariables("\\[hogehoge\\]", dic));

        try {
            // banana is not in the empty dummy dictionary, so expansion must throw
            // UndefinedVariableException.
            VariableUtil.expandVariables("[banana]", dic);
            fail();
        } catch (final UndefinedVariableException e) {
        }
    }

    public void testExpand2() throws Exception {

        final VariableDictionaryDummy dic = new VariableDictionaryDummy();
        dic.put("banana", "huga");
        assertEquals("huga", VariableUtil.expandVariables("[banana]", dic));
    }

    public void testExpand3() throws Exception {

        final VariableDictionaryDummy dic = new VariableDictionaryDummy();
        dic.put("banana", "huga");
        assertEquals("huga [ahe]", VariableUtil.expandVariables("[banana] \\[ahe\\]", dic));
    }

    public void testGetVariableNames() throws Exception {
        Set<String> expectedSet = new HashSet<String>();
        assertTrue(expectedSet.equals(VariableUtil.getVariableNames("hogehoge")));

        expectedSet.add("banana");
        assertTrue(expectedSet.equals(VariableUtil.getVariableNames("king[banana]")));
        assertTrue(expectedSet.equals(VariableUtil.getVariableNames("[banana] \\[nisebanana\\]")));
        // This input yields {nisebanana}, which differs from {banana}.
        assertFalse(expectedSet.equals(VariableUtil.getVariableNames("hogehoge[nisebanana]")));
        
        expectedSet.add("foo");
        assertTrue(expectedSet.equals(VariableUtil.getVariableNames("[foo][banana]")));
        assertTrue(expectedSet.equals(VariableUtil.getVariableNames("[banana][foo]")));
        
        // At runtime the name is aaa\][bbb. The escaped bracket is hidden before matching, so the
        // lazy match runs on to the next unescaped ], and the escape is restored in the name.
        expectedSet.add("aaa\\][bbb");
        System.out.println(expectedSet.toString());
        assertTrue(expectedSet.equals(VariableUtil.getVariableNames("[foo][banana][aaa\\][bbb]")));
    }

    public void testGetVariableNames2() throws Exception {
        Set<String> expectedSet = new HashSet<String>();
        expectedSet.add("\\[");
        expectedSet.add("\\]");
        System.out.println(expectedSet.toString());
        // Text equal to the placeholder words used for hiding escapes is restored as \[ and \], so
        // these names come back with backslashes.
        assertTrue(expectedSet.equals(VariableUtil.getVariableNames("[escaped_left][escaped_right]")));
    }

    public void testGetVariableNames3() throws Exception {
        Set<String> expectedSet = new HashSet<String>();
        // A name containing a colon, the typed [Type:name] form, is left out of the result.
        assertTrue(expectedSet.equals(VariableUtil.getVariableNames("[Any:hoge]")));

        expectedSet.add("banana");
        assertTrue(expectedSet.equals(VariableUtil.getVariableNames("hoge [banana] [Any:hoge]")));
    }
}
