/*
 * Scans an escaped string once from left to right, copying text, decoding escape pairs and
 * replacing bracketed names with values from the given map.
 */
package voss.configurator.interpreter;

import java.util.Map;

/**
 * エスケープされた文字列中の "[変数名]" を値に置き換え、エスケープを解除する。
 * "\[" "\]" の括弧は変数ではなく文字としての括弧。エスケープを解除した後の文字列での
 * "\[" "\]" (エスケープ済みの形では "\\[" "\\]")も同じく文字としての括弧になる。
 * ':' を含む "[Type:name]" は型の指定なのでそのまま残す。
 */
public class VariableExpander {

    private final Map<String, String> variables_;

    public VariableExpander(Map<String, String> variables) {
        variables_ = variables;
    }

    /**
     * @throws ExpandException 未定義の変数があるとき
     */
    public String expand(EscapedString src) throws ExpandException {
        StringBuffer result = new StringBuffer();
        int i = 0;
        while (i < src.length()) {
            char ch = src.charAt(i);
            if (ch == '\\' && i + 1 < src.length()) {
                // A backslash followed by an escaped bracket, the three characters \\[, yields a
                // bare bracket that is never read as a variable.
                if (src.charAt(i + 1) == '\\' && i + 2 < src.length() && isBracket(src.charAt(i + 2))) {
                    result.append(src.charAt(i + 2));
                    i += 3;
                } else {
                    // Any other escape pair is decoded two characters at a time, so an escaped \[
                    // is never seen as the start of a variable.
                    result.append(src.substring(i, i + 2).getDecodedString());
                    i += 2;
                }
            } else if (ch == '[' && src.indexOf(']', i) != -1) {
                int end = src.indexOf(']', i);
                String name = src.substring(i + 1, end).getDecodedString();
                if (name.indexOf(':') != -1) {
                    result.append('[').append(name).append(']');
                } else {
                    // A name mapped to null counts as undefined, the same as an absent one.
                    String value = variables_.get(name);
                    if (value == null) {
                        throw new ExpandException("undefined variable : " + name);
                    }
                    result.append(value);
                }
                i = end + 1;
            } else {
                result.append(ch);
                i++;
            }
        }
        return result.toString();
    }

    private static boolean isBracket(char ch) {
        return ch == '[' || ch == ']';
    }
}
