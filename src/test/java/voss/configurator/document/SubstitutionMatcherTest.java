/*
 * Checks that SubstitutionMatcher extracts values for [Integer:name] placeholders, using a type
 * dictionary in which Integer maps to [0-9]+.
 */
package voss.configurator.document;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import voss.configurator.interpreter.RegexType;
import voss.configurator.interpreter.Type;

public class SubstitutionMatcherTest extends TestCase {
    public void testIsMatch() {
        // 01. 数値1つの場合
        Map<String, Type> typeDic = new HashMap<String, Type>();
        typeDic.put("Integer", new RegexType("Integer", "[0-9]+"));
        Map<String, String> variableDic = new HashMap<String, String>();
        assertTrue(new SubstitutionMatcher().isMatch("hoge 1111",
                "hoge [Integer:Result]", typeDic, variableDic));
        assertEquals("1111", variableDic.get("Result"));

        variableDic.clear();
        // "11a1" still matches, because [0-9]+ stops at the first non-digit, so the group captures
        // "11".
        assertTrue(new SubstitutionMatcher().isMatch("hoge 11a1",
                "hoge [Integer:Result]", typeDic, variableDic));
        assertEquals("11", variableDic.get("Result"));

        variableDic.clear();
        // Fails because [0-9]+ needs at least one digit right after "hoge ".
        assertFalse(new SubstitutionMatcher().isMatch("hoge aaaa",
                "hoge [Integer:Result]", typeDic, variableDic));

        // 02. 数値2つの場合
        variableDic.clear();
        // The leading "aaa " is skipped because find searches anywhere, and the two groups map in
        // order to a and b.
        assertTrue(new SubstitutionMatcher().isMatch("aaa hoge 12 34",
                "hoge [Integer:a] [Integer:b]", typeDic, variableDic));
        assertEquals("12", variableDic.get("a"));
        assertEquals("34", variableDic.get("b"));
    }
}
