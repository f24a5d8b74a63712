/*
 * Decides whether the number from getN() is listed in an Apresia range list such as 1-5,12 99-101.
 * Starting at the given index, it skips leading spaces and reads a chain of entries joined by
 * single commas or spaces. Each entry is a number or a range, with an optional star, and its
 * numbers are collected through addNumbers. On a hit it returns the index just past the chain,
 * plus one for a trailing comma; otherwise it returns -1.
 */
package voss.configurator.matching;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApresiaRangeMatching extends RangeMatching {

    public final static String REGEX = "\\{ApresiaRangeMatching:([0-9]+)\\}";

    /**
     * One list entry: n or n-m, optionally followed by one star.
     */
    private final String TOKEN_REGEX = "(([0-9]+)(\\-([0-9]+)){0,1})\\*{0,1}";

    private final String DELIMITER_REGEX = "(,| )";

    private int end_ = -1;

    /**
     * コンストラクタ パラメータはmatcherのgroup(1)で指定します。
     * @param matcher REGEXを使ってコンパイルされたパターンに対するmatcher
     */
    public ApresiaRangeMatching(Matcher matcher) {
        super(matcher);
    }

    @Override
    public int matches(String text, String rawText, int index) {
        String subText = text.substring(index);
        Matcher firstTokenMatcher = Pattern.compile(TOKEN_REGEX).matcher(subText);
        int firstStart = 0;
        while (firstStart < subText.length() && subText.charAt(firstStart) == ' ') {
            firstStart++;
        }
        firstTokenMatcher.region(firstStart, subText.length());
        if (firstTokenMatcher.lookingAt() == false) {
            return -1;
        }
        end_ = firstTokenMatcher.end();
        Set<Integer> numbers = new HashSet<Integer>();
        addNumbers(numbers, firstTokenMatcher.group());

        Matcher tokenMatcher = Pattern.compile(DELIMITER_REGEX + TOKEN_REGEX).matcher(subText);
        tokenMatcher.region(firstTokenMatcher.end(), subText.length());
        while (tokenMatcher.find()) {
            // The chain ends at the first gap. For example, in "1-5, 99-101" the comma is followed
            // by a space, so the list stops after 1-5.
            if (tokenMatcher.start() != end_) {
                break;
            }
            // Group 2 is the entry without its leading delimiter.
            addNumbers(numbers, tokenMatcher.group(2));
            end_ = tokenMatcher.end();
        }
        if (numbers.contains(getN())) {
            int matchingEnd = index + end_;
            if (matchingEnd < text.length() && text.charAt(matchingEnd) == ',') {
                matchingEnd++;
            }
            return matchingEnd;
        } else {
            return -1;
        }
    }
}
