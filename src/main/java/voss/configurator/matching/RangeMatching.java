/*
 * Decides whether a comma-separated list of numbers and dash ranges, read from an offset in a
 * line, contains the target n_ from a {RangeMatching:N} token. matches lets addNumbers parse each
 * token and advance the shared index_ to find the end offset. findsFirst retries matches at each
 * run of digits and records where the successful one began.
 */
package voss.configurator.matching;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RangeMatching implements MatchingToken {
        private static final Log log_ = LogFactory.getLog(RangeMatching.class);

    public final static String REGEX = "\\{RangeMatching:([0-9]+)\\}";
    private final int n_;
    private int index_;
    
    /**
     * Tries each number start from index onward, up to the end of the line.
     */
    public int findsFirst(String line, int index) {
	Matcher rangeStartMatcher = Pattern.compile(" *([0-9]+)").matcher(line);
	rangeStartMatcher.region(index, line.length());
	while (rangeStartMatcher.find()) {
	    log_.debug("bounds start: " + rangeStartMatcher.start());
	    // The start includes leading spaces: for "ab, 7" with target 7, the match begins at 3 and
	    // matches returns 5.
	    int lookingAt = matches(line, null, rangeStartMatcher.start());
	    if (lookingAt != -1) {
		findStartIndex_ = rangeStartMatcher.start();
		return lookingAt;
	    }
	}
	// Reset so getStartIndex throws after a failed search, such as on an empty line, where no
	// digits are found.
	findStartIndex_ = -1;
	return -1;
    }
    private int findStartIndex_ = -1;
    
    public int getStartIndex() {
	if (findStartIndex_ == -1) {
	    throw new IllegalStateException("no match available");
	}
	return findStartIndex_;
    }

    public void dumpDiff() {
    }

    public int getN() {
	return n_;
    }

    public RangeMatching(Matcher matched) {
	// The Matcher must already have matched REGEX, and group 1 holds the target.
	n_ = Integer.parseInt(matched.group(1));
    }

    public int matches(String line, String secondLine, int index) {
	String[] numberRanges = splitToTokens(line.substring(index));
        Set<Integer> numbers = new HashSet<Integer>();
        index_ = index;
	for (int i = 0; i < numberRanges.length; ++i) {
	    if (addNumbers(numbers, numberRanges[i])) {
		// The extra step counts the comma before the next token: for "1,100-101" with target 100
		// the offset goes 1, 2, then 9.
		if (i + 1 < numberRanges.length)
		    ++index_;
	    }
	    else {
		// Parsing stops at the first token not starting with a number, so numbers after it are
		// ignored.
		break;
	    }
	}
        if (numbers.contains(new Integer(n_))) {
            return index_;
        }
        else {
	    log_.debug("no match.");
            return -1;
        }
    }

    private String[] splitToTokens(String line) {
	return line.split(",");
    }
    
    protected boolean addNumbers(Set<Integer> numbers, String numberRange) {
        Pattern p = Pattern.compile(" *([0-9]+)\\- *([0-9]+)");
        Matcher m = p.matcher(numberRange);
        if (m.lookingAt()) {
            int from = Integer.parseInt(m.group(1));
            int to = Integer.parseInt(m.group(2));
            for(int i = from; i <= to; ++i) {
                numbers.add(new Integer(i));
            }
            // Only matched characters are counted, so "24aa" adds 2, not 4; a reversed range such
            // as 5-3 adds no numbers but still counts as parsed.
            index_ += m.end();
	    return true;
        }
        else {
            m = Pattern.compile(" *([0-9]+)").matcher(numberRange);
            if (m.lookingAt()) {
                numbers.add(new Integer(Integer.parseInt(m.group(1))));
                index_ += m.end();
		return true;
            }
        }
	return false;
    }
}
