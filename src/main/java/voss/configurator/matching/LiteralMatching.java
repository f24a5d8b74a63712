/*
 * Token that matches a fixed piece of response text exactly, either anchored at a given index
 * (matches) or searched for forward (findsFirst). Both return the index just after the literal or
 * -1, and on failure they record a message in diff_ for dumpDiff to log.
 */
package voss.configurator.matching;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 応答の本文のうちトークン以外の部分。文字列そのままと一致する(正規表現の記号も文字として扱う)。
 */
public class LiteralMatching implements MatchingToken {
    private static final Log log_ = LogFactory.getLog(LiteralMatching.class);

    private final String literal_;

    private String diff_;

    /**
     * Start of the last findsFirst hit; -1 until one succeeds, and set back to -1 by a failed
     * search.
     */
    private int findStartIndex_ = -1;

    public LiteralMatching(String literal) {
        literal_ = literal;
    }

    public int matches(String text, String rawText, int startIndex) {
        if (text.startsWith(literal_, startIndex)) {
            return startIndex + literal_.length();
        }
        // Both ends are clamped to the text length so substring cannot throw near the end: text
        // "abc", start 2, literal "xyz" gives "expect [xyz] but [c]".
        diff_ = "expect [" + literal_ + "] but ["
            + text.substring(Math.min(startIndex, text.length()), Math.min(startIndex + literal_.length(), text.length())) + "]";
        return -1;
    }

    public int findsFirst(String text, int startIndex) {
        findStartIndex_ = text.indexOf(literal_, startIndex);
        if (findStartIndex_ == -1) {
            diff_ = "[" + literal_ + "] not found";
            return -1;
        }
        return findStartIndex_ + literal_.length();
    }

    /**
     * findsFirst で一致したときだけ有効。
     */
    public int getStartIndex() {
        if (findStartIndex_ == -1) {
            throw new IllegalStateException("no match available");
        }
        return findStartIndex_;
    }

    public void dumpDiff() {
        log_.debug(diff_);
    }

    public String toString() {
        return literal_;
    }
}
