/*
 * Splits a response body into an ordered list of tokens. At each position it finds the earliest
 * match among the token patterns, emits any text before it as a LiteralMatching, builds the token
 * for the match and continues after it. The two public entry points differ only in which patterns
 * they pass, so text of a kind left out of the array stays inside a literal.
 */
package voss.configurator.matching;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 応答の本文を、トークン({RangeMatching:N} など)とその間のリテラルに分ける。
 */
public class MatchingTokenFactory {

    private static final Pattern RANGE = Pattern.compile(RangeMatching.REGEX);

    private static final Pattern APRESIA_RANGE = Pattern.compile(ApresiaRangeMatching.REGEX);

    private static final Pattern APRESIA_PORT = Pattern.compile(ApresiaPortDefinition.REGEX);

    private static final Pattern PORT_RANGE = Pattern.compile(PortRangeMatching.REGEX);

    /**
     * matching 用。
     * @return MatchingToken のリスト。空の本文なら空のリスト。
     */
    public static List create(String body) {
        return create(body, new Pattern[] { RANGE, APRESIA_RANGE, APRESIA_PORT, PORT_RANGE });
    }

    /**
     * find 用。ApresiaPortDefinition は find できないので、その記述はリテラルとして扱う。
     */
    public static List createForFind(String body) {
        return create(body, new Pattern[] { RANGE, APRESIA_RANGE, PORT_RANGE });
    }

    private static List create(String body, Pattern[] patterns) {
        List<MatchingToken> result = new ArrayList<MatchingToken>();
        int index = 0;
        // An empty body skips the loop and returns an empty list.
        while (index < body.length()) {
            Matcher first = null;
            for (Pattern pattern : patterns) {
                Matcher matcher = pattern.matcher(body);
                // Strict less-than means a tie goes to the pattern earlier in the array.
                if (matcher.find(index) && (first == null || matcher.start() < first.start())) {
                    first = matcher;
                }
            }
            if (first == null) {
                result.add(new LiteralMatching(body.substring(index)));
                break;
            }
            // Skips the literal when a token starts right at index, so no empty literal is added.
            if (index < first.start()) {
                result.add(new LiteralMatching(body.substring(index, first.start())));
            }
            result.add(createToken(first));
            index = first.end();
        }
        return result;
    }

    private static MatchingToken createToken(Matcher matcher) {
        Pattern pattern = matcher.pattern();
        // Reference comparison works because the matcher's pattern is one of these same static
        // instances.
        if (pattern == RANGE) {
            return new RangeMatching(matcher);
        } else if (pattern == APRESIA_RANGE) {
            return new ApresiaRangeMatching(matcher);
        } else if (pattern == APRESIA_PORT) {
            return new ApresiaPortDefinition(matcher);
        }
        // Any other pattern falls through to PortRangeMatching.
        return new PortRangeMatching(matcher);
    }
}
